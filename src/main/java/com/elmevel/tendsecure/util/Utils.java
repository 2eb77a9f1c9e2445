/*
 * Static helpers for the app's screens, push registration and device checks. Push setup runs in
 * three steps: enableBaiduPushService switches the push library's components on or back to their
 * manifest state, startBaiduPush binds with the manifest's key, and sendTokenToTendServer reports
 * the push token and the signed-in user's alias to the server in one GET request. The sign-up
 * checks chain into checkSignUpData, which returns a string resource id for the first failed rule,
 * or 0 when every rule passes. The remaining helpers are null-tolerant predicates over Device
 * status and model names, plus UI helpers for fonts, dialogs and action bars.
 */
package com.elmevel.tendsecure.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.pushservice.CommandService;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushService;
import com.baidu.android.pushservice.PushServiceReceiver;
import com.baidu.android.pushservice.RegistrationReceiver;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicePower;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.AuthenticationUI.ProgressDialogFragment;
import com.elmevel.tendsecure.fragment.CameraControlsUI.OverlayHelpDialogFragment;
import com.elmevel.tendsecure.model.TendFontType;
import com.elmevel.tendsecure.receiver.baidu.BaiduPushMessageReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static, and the two dialog helpers coordinate only
 * through fragment tags.
 */
public class Utils {

    /**
     * BAIDU PUSH SERVICE - enables or resets the Baidu push components.
     */
    public static void enableBaiduPushService(Context context, boolean enable) {
        if(context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // Disabling sets the default state rather than DISABLED, so each component falls
                // back to whatever its manifest entry declares.
                int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                for (ComponentName componentName : new ComponentName[]{
                        new ComponentName(context, BaiduPushMessageReceiver.class),
                        new ComponentName(context, PushServiceReceiver.class),
                        new ComponentName(context, RegistrationReceiver.class),
                        new ComponentName(context, PushService.class),
                        new ComponentName(context, CommandService.class),
                }) {
                    // The setting is written only when it differs, which avoids a package-manager
                    // write when nothing would change.
                    if (pm.getComponentEnabledSetting(componentName) != newState) {
                        // DONT_KILL_APP keeps the running process alive while the component state
                        // changes.
                        pm.setComponentEnabledSetting(componentName, newState,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            } catch (Exception e) {
                // Any failure is swallowed, so the caller gets no sign of which components were
                // changed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts Baidu push with the manifest's api_key. Its bind answer reaches
     * BaiduPushMessageReceiver.onBind, which registers the channel id with the server.
     */
    public static void startBaiduPush(Context context) {
        try {
            // The key is read from the application-level meta-data, not from an activity or
            // service entry.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, metaData.getString("api_key"));
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught here; any other exception from startWork propagates
            // to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Registers the push token of this device with the server.
     */
    public static void sendTokenToTendServer(Context context, String registrationId) {
        if(context != null){
            // The empty default means no request is sent unless a signed-in user with an alias
            // exists.
            String username = "";

            if (AuthenticationManager.getInstance() != null
                    && AuthenticationManager.getInstance().getCurrentUser() != null) {
                username = AuthenticationManager.getInstance().getCurrentUser().getAlias();
            }
            // An empty or null id falls back to the token saved in shared preferences, so callers
            // may pass null.
            if (registrationId == null || registrationId.length() == 0) {
                registrationId = SharedPrefsHelper.getFCMToken(context);
            }
            // The token itself is never logged; only whether one is present.
            LogUtils.println("===== registrationId="
                    + (registrationId == null || registrationId.length() == 0 ? "none" : "<redacted>")
                    + " username="+username);

            // Both values must be non-empty; otherwise the method does nothing and reports
            // nothing.
            if (username != null && username.length() != 0 && registrationId != null && registrationId.length() != 0) {
                String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String appname = "TendSecure";
                String appvers = "1.5.6";
                String devicemodel = "unknowndevice";
                String deviceversion = "2.2";

                try {
                    // Model and OS release are URL-encoded because they may contain spaces; if
                    // encoding fails, the placeholder defaults above are sent instead.
                    devicemodel = URLEncoder.encode(Build.MODEL, "UTF-8");
                    deviceversion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // The URL is a template, and each replaceArgWithValue call fills one named
                // argument in turn; the order matters only if one value contains another
                // argument's placeholder.
                String url = ServerManager.getPushNotificationRegistrationURLString();
                LogUtils.println("=========== url="+url);
                url = ServerManager.replaceArgWithValue(url, "appName", appname);
                url = ServerManager.replaceArgWithValue(url, "appVersion", appvers);
                url = ServerManager.replaceArgWithValue(url, "deviceUuid", androidID);
                url = ServerManager.replaceArgWithValue(url, "deviceToken", registrationId);
                url = ServerManager.replaceArgWithValue(url, "deviceName", "whatever");
                url = ServerManager.replaceArgWithValue(url, "deviceModel", devicemodel);
                url = ServerManager.replaceArgWithValue(url, "deviceSystemVersion", deviceversion);
                url = ServerManager.replaceArgWithValue(url, "pushBadge", "enabled");
                url = ServerManager.replaceArgWithValue(url, "pushAlert", "enabled");
                url = ServerManager.replaceArgWithValue(url, "pushSound", "enabled");
                url = ServerManager.replaceArgWithValue(url, "os", "android");
                url = ServerManager.replaceArgWithValue(url, "username", username);

                HttpURLConnection huc = null;
                try {
                    URL result = new URL(url);
                    huc  =  (HttpURLConnection) result.openConnection();
                    huc.setRequestMethod("GET");
                    // The request blocks the calling thread until the whole response has been
                    // read.
                    huc.connect();
                    InputStream is = huc.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer content = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }
                    reader.close();
                    String contentStr = content.toString();
                    // The response body is only logged; its content does not change what this
                    // method does.
                    LogUtils.println("C2DMessaging", contentStr);
                } catch (Exception e1) {
                    // Network and HTTP errors are swallowed, so a failed registration leaves no
                    // trace except the stack trace.
                    e1.printStackTrace();
                } finally {
                    if (huc != null) {
                        // Disconnecting in finally releases the connection on both the success and
                        // the error path.
                        huc.disconnect();
                    }
                }

            }
        }
    }

    /*******************************************************************************
     * Shows a dialog fragment.
     *
     * @param fm          a FragmentManager
     * @param messageArgs an optional Bundle of additional parameters
     *******************************************************************************/
    public static void showDialog(FragmentManager fm, int typeOfDialog, Bundle messageArgs) {

        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = fm.beginTransaction();
        // Any dialog already shown under the shared "dialog" tag is removed in the same
        // transaction, so at most one such dialog is attached at a time.
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets a back press remove the dialog and restore
        // the previous state.
        ft.addToBackStack(null);

        // Create and show the dialog.
        OverlayHelpDialogFragment OverlayHelpDialog = OverlayHelpDialogFragment.newInstance(typeOfDialog, messageArgs);
        // show adds the fragment under the tag and commits the transaction.
        OverlayHelpDialog.show(ft, "dialog");
    }

    /*******************************************************************************
     * Shows a dialog fragment.
     *
     * @param fm a FragmentManager
     *******************************************************************************/
    public static void showDialog(FragmentManager fm, int typeOfDialog) {
        // Delegates with a null Bundle, so the dialog is built with no extra parameters.
        showDialog(fm, typeOfDialog, null);
    }

    /**
     * Each constant carries a signed step: NEXT_PAGE is +1 and PREV_PAGE is -1.
     */
    public enum cameraViewPagerEnum {
        NEXT_PAGE(1),
        PREV_PAGE(-1);

        private final int value;

        cameraViewPagerEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final int MIN_PASSWORD_LEN = 6;

    /**
     * Trims first, so a whitespace-only string such as "   " counts as empty; null counts as empty
     * too.
     */
    public static boolean isEmpty(final String str) {
        return (str == null) ? true : TextUtils.isEmpty(str.trim());
    }

    public static boolean isEqual(String compString1, String compString2) {
        // Null-safe comparison: two nulls are equal, and null never equals a non-null string.
        return TextUtils.equals(compString1, compString2);
    }

    public static String generateKey() {
        // A random version-4 UUID in its 36-character form, for example 8-4-4-4-12 hex groups.
        return UUID.randomUUID().toString();
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Matches any single whitespace character anywhere in the word, such as a space, tab or
     * newline.
     */
    public static boolean isContainWhiteSpace(String word) {
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(word);
        return matcher.find();
    }

    public static boolean isWhiteListedChar(String word) {
        if(word == null) { return false; }  // the matcher would throw a NullPointerException on null
        // The ^ and $ anchors make find() test the whole string, so every character must be a dot,
        // hyphen, underscore, @, ASCII letter or digit; "a b" and "" both fail.
        Pattern pattern = Pattern.compile("^[.\\-_@A-Za-z0-9]+$");
        Matcher matcher = pattern.matcher(word);
        return matcher.find();
    }

    public static boolean isFirstCharWhiteListed(String word) {
        boolean isValid = false;
        try{
            Pattern pattern = Pattern.compile("^[A-Za-z0-9]");
            // Only the first character is tested, so "a!!" passes even though later characters are
            // not checked.
            Matcher matcher = pattern.matcher(word.substring(0, 1));
            isValid =  matcher.find();
        } catch (NullPointerException | StringIndexOutOfBoundsException e){
            // Reached for null (NullPointerException) or "" (substring out of range); both return
            // false.
            LogUtils.println("isFirstCharWhiteListed -> empty string - "+word);
        }
        return isValid;
    }

    public static boolean isFirstCharDigitOrLetter(String username) {
        // Character.isLetter also accepts non-ASCII letters, so "éric" passes here but then fails
        // isValidUsername.
        return !username.isEmpty() && (Character.isLetter(username.charAt(0)) ||
                Character.isDigit(username.charAt(0)));
    }

    /**
     * Rules run in a fixed order and the first failure wins: username format, then empty fields,
     * then password, then email. For example, an empty username returns error_first_char_wrong,
     * not error_all_fields_reqd.
     */
    public static int checkSignUpData(String username
            , String password, String email, String confirmPassword) {

        int typeOfError = 0;
        typeOfError = checkSignUpUsername(username);

        if(typeOfError != 0)
        {
            return typeOfError;
        }
        // Reached only with a well-formed username; the empty-field check then covers the other
        // three inputs.
        typeOfError = checkSignUpDataEmpty(username, password, email, confirmPassword);
        if (typeOfError == 0){
            typeOfError = checkSignUpPassword(password, confirmPassword);
            if(typeOfError == 0){
                typeOfError = checkSignUpEmail(email);
                if(typeOfError == 0){
                    typeOfError = 0;
                }
            }
        }
        return typeOfError;
    }

    public static int checkSignUpDataEmpty(String username
            , String password, String email, String confirmPassword) {
        // isEmpty trims, so fields holding only spaces are reported as missing.
        if (isEmpty(username) || isEmpty(email) || isEmpty(password) || isEmpty(confirmPassword)) {
            return R.string.error_all_fields_reqd;
        } else {
            return 0;
        }
    }

    public static int checkSignUpUsername(String username){
        // The first-character check runs before the full pattern, so a bad leading character gets
        // its own error message.
        if (!isFirstCharDigitOrLetter(username)){
            return R.string.error_first_char_wrong;
        }
        else if (!isValidUsername(username)) {
            return R.string.error_unwanted_character;
        } else{
            return 0;
        }
    }

    public static boolean isValidUsername(final String username) {
        // matches() needs the whole string to fit: an ASCII letter or digit, then any word
        // characters (letters, digits, underscore), dots, @ or hyphens. For example, "bob_1.x@y"
        // passes and "bob!" fails.
        return Pattern.matches("[a-zA-Z0-9][\\w.@-]*", username);
    }

    public static int checkSignUpPassword(String password, String confirmPassword){
        // Length is checked before equality, so a short password reports the length error even
        // when the two entries differ.
        if (!isValidPassword(password)) {
            return R.string.error_password_length;
        }else if (!isEqual(password, confirmPassword)) {
            return R.string.error_password_not_match;
        }else{
            return 0;
        }
    }

    public static int checkSignUpEmail(String email){
        if (!isEmailValid(email)) {
            return R.string.error_invalid_email;
        }
        return 0;
    }

    public static boolean isValidPassword(String userPassword) {
        boolean valid = false;
        // Length is taken after trimming, so "  abc12 " trims to five characters and fails the
        // six-character minimum.
        if (!isEmpty(userPassword) && (userPassword.trim().length() >= MIN_PASSWORD_LEN)) {
            valid = true;
        }
        return valid;
    }

    public static boolean isEmailValid(String emaiStr) {
        // Empty or null returns false before matching; otherwise the platform pattern must match
        // the whole string.
        return TextUtils.isEmpty(emaiStr) ? false : Patterns.EMAIL_ADDRESS.matcher(emaiStr).matches();
    }

    public static void setActionbarSettings(ActionBar actionBar){
        actionBar.setDisplayShowHomeEnabled(false);
        // Hides the home icon and title and shows the custom layout in their place.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.view_custom_actionbar);
        // Assumes the custom view's parent is the support Toolbar; zeroing its insets and padding
        // lets the custom view span the full width.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
    }

    /**
     * Determines the height of the video player from the device width,
     * using a 720 by 1200 ratio.
     *
     * @param activity activity from where this method was called
     * @return the player height, or WRAP_CONTENT if there is no activity
     */
    public static int getTendVideoHeight(Activity activity){
        // Falls back to WRAP_CONTENT when there is no activity to measure.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(activity != null){
            //getting the device width and setting video height to 720ths of 1200th's
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int deviceWidth = dm.widthPixels;
            // Multiplying before dividing keeps integer precision: a 1080-pixel width gives 720 *
            // 1080 / 1200 = 648, while dividing first would give 0.
            height = 720 * deviceWidth / 1200;
        }

        return height;
    }

    public static void showProgress(FragmentManager fm)
    {
        FragmentTransaction ft = fm.beginTransaction();
        // Uses the same "loginFrag" tag that hideProgress looks up, so a second call replaces the
        // existing dialog instead of stacking another one.
        Fragment prev = fm.findFragmentByTag("loginFrag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment LoadingDialog = new ProgressDialogFragment();
        LoadingDialog.show(ft, "loginFrag");
    }

    // utility function to dismiss progress dialog, if it exists.
    public static void hideProgress(FragmentManager fm)
    {
        // The cast assumes anything tagged "loginFrag" is a DialogFragment, which holds when only
        // showProgress uses that tag.
        DialogFragment ft = (DialogFragment) fm.findFragmentByTag("loginFrag");
        if (ft != null) {
            try {
                ft.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static Typeface getTendTypeface(Context ctx, TendFontType tendFontType){

        // Stays null for any font type not listed below, so callers must handle a null typeface.
        Typeface tf = null;

        // Each call loads the font file from assets again; nothing is cached here.
        if(tendFontType == TendFontType.NOVO_BOLD){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/novocento/Synthview - Novecento sans wide Bold.otf");
        }
        else if(tendFontType == TendFontType.NOVO_BOOK){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/novocento/Synthview - Novecento sans wide Book.otf");
        }
        else if(tendFontType == TendFontType.NOBEL_LIGHT){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/nobel-light/Font Bureau - Nobel-Light.ttf");
        }
        else if(tendFontType == TendFontType.GOTHAM_ROUNDED_LIGHT){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/gotham-rounded-light/gotham-rounded-light.otf");
        }
        else if(tendFontType == TendFontType.MONTSERRAT_SEMI_BOLD){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/montserrat/Montserrat-SemiBold.ttf");
        }
        else if(tendFontType == TendFontType.MONTSERRAT_REGULAR){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/montserrat/Montserrat-Regular.ttf");
        }
        else if(tendFontType == TendFontType.MONTSERRAT_LIGHT){
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/montserrat/Montserrat-Light.ttf");
        }

        return tf;
    }

    public static boolean isMinionSpeakCapable(Device device){
        boolean result = false;

        // Speak capability rests on a single model string, the same one isStuartCamModel tests.
        if(device != null && device.getHardware().getModel().equals("StuartCam")){
            result = true;
        }

        return result;
    }

    public static boolean isMinionSpeakCapable(String brandName){
        boolean isCapable = false;

        // Same model-string test as the Device overload, applied directly to a string.
        if(brandName.equals("StuartCam")){
            isCapable = true;
        }

        return isCapable;
    }

    public static boolean isStuartCamModel(String modelName){
        // Calling equals on the constant makes a null model name return false instead of throwing.
        return "StuartCam".equals(modelName);
    }

    public static boolean isMinionCamModel(String modelName){
        return "MinionCam".equals(modelName);
    }

    public static boolean isFlexiCamModel(String modelName){
        return "FlexiCam".equals(modelName);
    }

    public static boolean isLynxIndoorModel(String modelName){
        return "LynxIndoor".equals(modelName);
    }

    public static boolean isLynxIndoor2Model(String modelName){
        return "LynxIndoor2".equals(modelName);
    }

    public static boolean isLynxProModel(String modelName){
        return "LynxPro".equals(modelName);
    }

    public static boolean isLynxSolarModel(String modelName){
        return "LynxSolar".equals(modelName);
    }

    public static boolean isDeviceOnline(Device device){
        boolean isOnline = false;

        if(device != null && device.getStatus() != null){
            // A null device or a missing status counts as offline.
            isOnline = device.getStatus().isOnline();
        }

        return isOnline;
    }

    public static boolean isDeviceSleeping(Device device){
        boolean isSleeping = false;

        if(device != null && device.getStatus() != null
                && device.getStatus().getPower() != null){
            DevicePower.SleepMode sleepMode = device.getStatus().getPower().getSleepMode();
            // Only deep sleep counts; other sleep modes, or a missing power block, return false.
            if(sleepMode == DevicePower.SleepMode.LOW_POWER_DEEP_SLEEP){
                isSleeping = true;
            }
        }

        return isSleeping;
    }

    public static boolean isDeviceWakingUp(Device device){
        boolean isWaking = false;

        if(device != null && device.getStatus() != null
                && device.getStatus().getPower() != null){
            DevicePower.SleepMode sleepMode = device.getStatus().getPower().getSleepMode();
            // FULL_POWER_BOOT is treated as waking from sleep.
            if(sleepMode == DevicePower.SleepMode.FULL_POWER_BOOT){
                isWaking = true;
            }
        }

        return isWaking;
    }

    public static boolean isDeviceOfflineOrSleeping(Device device){
        boolean isOfflineOrSleeping = false;

        // A null device returns false here, even though isDeviceOnline(null) would also be false.
        if(device != null){
            // A device that is still booting counts as unavailable just like one that is offline
            // or in deep sleep.
            if(!isDeviceOnline(device)
                    || isDeviceSleeping(device)
                    || isDeviceWakingUp(device)){
                isOfflineOrSleeping = true;
            }
        }

        return isOfflineOrSleeping;
    }

    public static boolean isActivityAlive(Activity activity){
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); the version test short-circuits so
        // older systems check only isFinishing.
        return (activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !activity.isDestroyed()) );
    }

    public static boolean isBaiduPushNeeded(Context context){
        if(context != null){
            String currentServer = SharedPrefsHelper.getTendServer(context);
            // Baidu push is chosen purely by the stored server host ending in ".cn"; no stored
            // server means false.
            if(currentServer != null && currentServer.endsWith(".cn")){
                return true;
            }
        }
        return false;
    }

    public static int getDeviceTypeId(BluetoothDevice device){
        int typeId = 0;

        // Names that are null or blank fall through to 0, the value meaning no known type.
        if(device.getName() != null && !device.getName().trim().isEmpty()){
            // Lowercasing and trimming let names match regardless of case or surrounding spaces.
            String deviceName = device.getName().toLowerCase().trim();

            if(deviceName.startsWith("lynxindoor2")){
                typeId = R.string.device_type_lynx_indoor2;
            }
            else if(deviceName.startsWith("flexicam")){
                typeId = R.string.device_type_flexi_cam;
            }
            else if(deviceName.startsWith("minioncam")
                    || deviceName.startsWith("stuartcam")){
                typeId = R.string.device_type_minion_cam;
            }
        }

        return typeId;
    }
}
