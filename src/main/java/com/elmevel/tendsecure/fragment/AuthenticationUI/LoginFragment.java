/*
 * Runs the login screen and an entry point into camera setup. A login goes from doLogin (input
 * checks and an internet ping) to login(), which stores the credentials in the fields un and pw
 * and hands them to AuthenticationManager; the result comes back through onLoginSucceeded or
 * onLoginFailed, which log analytics and then either open MainActivity or show an error. Camera
 * setup goes from detectDevice to the device detection callbacks, then proceedToCameraSetup, then
 * the SetupManager device check callbacks, and ends in CameraSetupActivity or the tutorial.
 * Holding the login button for DELAY_TO_SHOW_SERVER_BUTTON seconds flips a stored advanced-mode
 * flag that shows or hides the server button.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DeviceSetupManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.activity.CamSetupTutorialActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.events.AAOnSignUpFinishedEvent;
import com.elmevel.tendsecure.receiver.fcm.RegistrationIntentService;
import com.elmevel.tendsecure.setup.APCamHelper;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.DeviceSetupHelper;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.DeviceListHandler;
import com.elmevel.tendsecure.util.InternetConnHelper;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements
        View.OnClickListener, TextWatcher,
        AuthenticationManager.OnLoginFinishedListener, DeviceSetupManager.DeviceDetectionListener,
        SetupManager.onDeviceCheckRetrievalListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private TextView mValidationText;
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private CheckBox mRememberCheck;
    private Button loginButton;
    private Button mServerButton;

    /**
     * Set in login() so that onLoginSucceeded can save the account and set the analytics user id;
     * both are null until the first login() call, which is why the callbacks check un for null.
     */
    private String un;
    private String pw;

    /**
     * A plain Handler() binds to the looper of the thread that creates the fragment;
     * showAdvancedModeSettings posts its view changes through it because mAdvancedModeTask runs on
     * the executor thread.
     */
    final Handler mHandler = new Handler();
    public static final int LOGIN_BUTTON_SHOWN_TIME = 5;
    /**
     * Seconds the login button must stay pressed before mAdvancedModeTask runs.
     */
    public static final int DELAY_TO_SHOW_SERVER_BUTTON = 10;
    /**
     * A single worker thread that runs mAdvancedModeTask off the main thread; onDestroy shuts it
     * down.
     */
    private final ScheduledExecutorService mShowServerButtonWorker = Executors.newSingleThreadScheduledExecutor();
    /**
     * The pending toggle from the latest ACTION_DOWN, cancelled on ACTION_UP or ACTION_CANCEL.
     */
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Becomes true once a toggle has been posted, and is reset on each ACTION_DOWN; the touch
     * listener returns it on release, so a press that flipped advanced mode is consumed and does
     * not also log in.
     */
    private boolean mLongPressFlag = false;

    private Button setUpCameraButton;

    /**
     * Epoch millis taken when login() starts; both login callbacks subtract it to get the duration
     * and then reset it to 0.
     */
    private long loginStartTime = 0;

    /**
     * Toggles the hidden advanced mode and shows or hides the server button accordingly
     */
    Runnable mAdvancedModeTask = new Runnable() {
        @Override
        public void run() {

            // Runs on the executor thread; the preference is written with commit, so the value is
            // stored before the view change is posted.
            boolean advancedMode = flipAdvancedMode();
            showAdvancedModeSettings(advancedMode);
        }
    };

    /**
     * Called on the main thread from initViews and on the worker thread from mAdvancedModeTask;
     * both branches post to mHandler so the visibility change runs on the handler's thread, and
     * both also set mLongPressFlag to true.
     */
    private void showAdvancedModeSettings(boolean advancedMode) {
        if (advancedMode) {
            mHandler.post(() -> {
                mLongPressFlag = true;
                mServerButton.setVisibility(View.VISIBLE);
            });
        } else {
            mHandler.post(() -> {
                mLongPressFlag = true;
                mServerButton.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow stops a pending toggle so it cannot post view changes after the fragment is
        // destroyed.
        mShowServerButtonWorker.shutdownNow();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subscribing in onAttach and unsubscribing in onDetach means onEvent, which uses
        // getActivity, only runs while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any progress dialog left by a previous step, for example when returning from
        // another activity.
        Utils.hideProgress(getFragmentManager());

        // If a camera setup was in progress and APCamHelper reports the camera check as true,
        // device detection starts again when the screen resumes.
        if (SharedPrefsHelper.isDoingCamSetup(getActivity())) {
            if(APCamHelper.checkIsAPCam(getActivity())) {
                detectDevice();
            }
        }
    }

    @Subscribe
    public void onEvent(AAOnSignUpFinishedEvent event) {
        // Forcing remember-me on makes obtainStoredCredentials fill the fields with the account
        // saved by sign-up.
        SharedPrefsHelper.setRememberMe(getActivity(), true);
        obtainStoredCredentials();
    }

    public void initViews(View source) {
        loginButton = (Button) source.findViewById(R.id.continue_button);

        showAdvancedModeSettings(isAdvancedModeEnabled());

        // ACTION_DOWN schedules the toggle after 10 seconds. If the button is held for 3 s,
        // release cancels the toggle, returns false, and the click calls doLogin. If it is held
        // for 12 s, the toggle has run, the flag is true, and release is consumed. ACTION_DOWN
        // returns false so normal click handling still receives the gesture.
        loginButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLongPressFlag = false;
                mScheduledFuture = mShowServerButtonWorker.schedule(mAdvancedModeTask, DELAY_TO_SHOW_SERVER_BUTTON, TimeUnit.SECONDS);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // mScheduledFuture was set by the ACTION_DOWN that starts every gesture;
                // cancel(false) leaves an already running toggle alone.
                mScheduledFuture.cancel(false);
                // return mLongPressFlag to indicate if this event is consumed or not by system
                return mLongPressFlag;
            }
            return false;
        });

        mRememberCheck = (CheckBox) source.findViewById(R.id.login_remember_me_checkbox);
        mRememberCheck.setOnCheckedChangeListener(rememberCheckListener);

        mUserNameEdit = (EditText) source.findViewById(R.id.login_username_edit);
        mPasswordEdit = (EditText) source.findViewById(R.id.login_password_edit);

        mPasswordEdit.setOnEditorActionListener(mEditTextActionListener);

        // Both fields share this watcher, so editing either one hides the validation message
        // through afterTextChanged.
        mUserNameEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);

        mValidationText = (TextView) source.findViewById(R.id.login_validation_text);
        mServerButton = (Button) source.findViewById(R.id.server_button);
        mServerButton.setOnClickListener(this);

        setUpCameraButton = (Button) source.findViewById(R.id.set_up_your_camera_button);

        TextView forgotLoginText = (TextView) source.findViewById(R.id.login_forgot_text);
        TextView signUpText = (TextView) source.findViewById(R.id.login_sign_up_text);

        setUpCameraButton.setOnClickListener(this);
        forgotLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
    }

    /**
     * @return whether the hidden advanced mode is enabled
     **/
    private boolean isAdvancedModeEnabled() {
        // Defaults to false when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("advanced_mode", false);
    }

    /**
     * Setting is stored as Boolean
     *
     * @return the toggled state
     */
    private boolean flipAdvancedMode() {
        // Reads the current value and writes its inverse; commit is synchronous, so a later
        // isAdvancedModeEnabled call sees the new value.
        boolean currentValue = isAdvancedModeEnabled();

        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        prefEditor.putBoolean("advanced_mode", !currentValue);
        prefEditor.commit();
        return !currentValue;
    }

    /**
     * Fragment life cycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View source = inflater.inflate(R.layout.fragment_login, container,
                false);

        // The views must exist before onActivityCreated calls obtainStoredCredentials, which
        // writes into them.
        initViews(source);

        Amplitude.getInstance().logEvent(Keys.amplitudeLoginView);
        return source;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        obtainStoredCredentials();
    }

    public void obtainStoredCredentials() {
        // Fills the fields when remember-me is on or when the onboarding flag is set. The
        // onboarding flag works once: it is cleared here, so on later screens only remember-me
        // counts.
        if (SharedPrefsHelper.isRememberMe(getActivity()) ||
                SharedPrefsHelper.isSaveAccountFromOnboarding(getActivity())) {
            if (SharedPrefsHelper.isSaveAccountFromOnboarding(getActivity())) {
                SharedPrefsHelper.setSaveAccountFromOnboard(getActivity(), false);
            }
            // These locals shadow the fields un and pw, which are left unchanged here.
            String un = RenrizaAccountManager.getInstance().getUsername();
            String pw = RenrizaAccountManager.getInstance().getPassword();
            mRememberCheck.setChecked(true);
            mUserNameEdit.setText(un);
            mPasswordEdit.setText(pw);
        } else {
            mRememberCheck.setChecked(false);
        }
    }

    /**
     * Login page event callback
     */

    // Callback methods in OnCheckedChangeListener

    private CompoundButton.OnCheckedChangeListener rememberCheckListener = (buttonView, isChecked) ->
            SharedPrefsHelper.setRememberMe(getActivity(), isChecked);


    // When edit text action (Keyboard action) is completed, trigger the action which has id @actionId
    private TextView.OnEditorActionListener mEditTextActionListener = (v, actionId, event) -> {

        // Only the Done key starts a login; other actions return false and keep their default
        // handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handled = true;
            doLogin();
        }
        return handled;
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watchers are attached in initViews before mValidationText is assigned, so a text
        // change before that point finds it null.
        if (mValidationText != null) {
            mValidationText.setVisibility(View.GONE);
        }
    }

    /**
     * Nav Button OnClick event callback
     */

    @Override
    public void onClick(View v) {
        // Sign-up goes to AccountActivity's previous page and forgot-login goes to its next page;
        // any other id is only logged.
        switch (v.getId()) {
            case R.id.continue_button:
                doLogin();
                break;
            case R.id.set_up_your_camera_button:
                gotoSetupPage();
                break;
            case R.id.login_sign_up_text:
                showPreviousFrag();
                break;
            case R.id.login_forgot_text:
                showNextFrag();
                break;
            case R.id.server_button:
                showServerDialogFrag();
                break;
            default:
                Log.e(TAG, "OnClick view not handled: " + v.getId());
                break;
        }
    }

    /**
     * Code Starts Login process
     */

    //Check if there are valid inputs before proceeding to actually log in
    public void doLogin() {
        // Both values are trimmed, so spaces at either end of the password are dropped before the
        // checks and the login.
        final String userName = mUserNameEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();

        if (hasValidInput(userName, password)) {
            SharedPrefsHelper.setRememberMe(getActivity(), mRememberCheck.isChecked());
            Utils.hideKeyboard(getActivity(), mPasswordEdit);
            // Disabled to block repeated submits; it is re-enabled by a failed ping or by either
            // login callback.
            loginButton.setEnabled(false);
            Utils.showProgress(getFragmentManager());

            // login() runs only after the ping succeeds; on failure the UI is reset only while the
            // activity is still alive.
            InternetConnHelper.pingInternetService(getActivity(),
                    new InternetConnHelper.OnInternetPingListener() {
                        @Override
                        public void onInternetPingSucceeded() {
                            login(userName, password);
                        }

                        @Override
                        public void onInternetPingFailed() {
                            if (Utils.isActivityAlive(getActivity())) {
                                Utils.hideProgress(getFragmentManager());
                                showValidation(R.string.error_server_connection_lost);
                                loginButton.setEnabled(true);
                            }
                        }
                    });
        }
    }

    public void login(String username, String password) {
        // save updated user name and password for authentication flow
        un = username;
        pw = password;

        // The account is saved before the server answers, so credentials are stored even when the
        // login fails; onLoginSucceeded saves them again.
        RenrizaAccountManager.getInstance().saveAccount(username, password);

        // Remember when the login started to measure its duration
        loginStartTime = System.currentTimeMillis();
        // The server comes from stored preferences, and this fragment receives the result as the
        // OnLoginFinishedListener.
        AuthenticationManager.getInstance().login(SharedPrefsHelper.getTendServer(getActivity()),
                username,
                password,
                this);
    }

    /**
     * Helper functions to make code more readable
     */

    private void showPreviousFrag() {
        // Assumes the host is an AccountActivity; any other host throws ClassCastException.
        AccountActivity aaActivity = (AccountActivity) getActivity();
        aaActivity.previousPage();
    }

    private void showNextFrag() {
        AccountActivity aaActivity = (AccountActivity) getActivity();
        aaActivity.nextPage();
    }

    private void showServerDialogFrag() {
        FragmentTransaction serverDialogTransaction = getFragmentManager().beginTransaction();
        ServerDialogFragment serverDialogFragment = new ServerDialogFragment();
        serverDialogFragment.show(serverDialogTransaction, "serverDialogFragment");
    }

    private void gotoSetupPage() {
        Intent intent = new Intent(getActivity(), BleCameraSetupActivity.class);
        startActivity(intent);
    }

    private void startCameraSetup() {
        detectDevice();
    }

    /**
     * Binds the process to Wi-Fi before detection, shows progress, and disables the setup button
     * until a detection or device-check callback enables it again.
     */
    public void detectDevice() {
        DeviceSetupHelper.bindProcessToWifi(getActivity());
        Utils.showProgress(getFragmentManager());
        DeviceSetupHelper.detectDevice(getActivity(), this);
        setUpCameraButton.setEnabled(false);
    }

    /**
     * On true, the SetupManager device check reports back to onDeviceCheckRetrievalSucceeded or
     * Failed. On false, the keyboard is hidden and the tutorial opens.
     */
    public void proceedToCameraSetup(boolean camIsConnected) {
        if (camIsConnected) {
            SetupManager setupManager = new SetupManager();
            setupManager.retrieveDeviceCheck(LoginFragment.this);
        } else {
            setUpCameraButton.setEnabled(true);
            Utils.hideKeyboard(getActivity(), mUserNameEdit);
            Utils.hideKeyboard(getActivity(), mPasswordEdit);
            Intent intent = new Intent(getActivity(), CamSetupTutorialActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only the first failing rule is shown: an empty username is reported even if the password is
     * also invalid.
     */
    public boolean hasValidInput(String un, String pw) {
        boolean isValid = true;

        if (Utils.isEmpty(un)) {
            isValid = false;
            showValidation(R.string.error_username_empty);
        } else if (!Utils.isValidPassword(pw)) {
            isValid = false;
            showValidation(R.string.error_password_length);
        }

        return isValid;
    }

    private void showValidation(int id) {
        showValidation(getString(id));
    }

    private void showValidation(String string) {
        mValidationText.setText(string);
        mValidationText.setVisibility(View.VISIBLE);
    }

    public void startMainActivity() {
        // The "bundle" extra of the launching intent is passed on unchanged to MainActivity.
        Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
        // Feeds device list results to the camera list as DeviceListRetrievedEvent, as the splash
        // does.
        DevicesManager.getInstance().setDeviceListListener(DeviceListHandler.getInstance());

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        // Finishing the host means back navigation does not return to the login screen.
        getActivity().finish();
    }

    /**
     * Returns false when Play Services is unavailable. A resolvable error hides the progress
     * dialog and shows the resolution dialog; an unresolvable one finishes the activity.
     */
    private boolean checkPlayServices() {
        // The Play Services check is skipped entirely for this one server.
        // registerGoogleCloudMessaging uses the same comparison, so FCM registration is skipped
        // for it as well, and Baidu push is started instead.
        if (!SharedPrefsHelper.getTendServer(getActivity()).equals("mobileserver.renriza.com.cn")) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    Utils.hideProgress(getFragmentManager());
                    apiAvailability
                            .getErrorDialog(getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                            .show();
                } else {
                    Log.i(TAG, "This device is not supported.");
                    getActivity().finish();
                }
                return false;
            }
        }
        return true;
    }

    public void registerGoogleCloudMessaging() {
        // Register for push notifications
        if (!SharedPrefsHelper.getTendServer(getActivity()).equals("mobileserver.renriza.com.cn")) {
            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(intent);
        } else {
            Utils.startBaiduPush(getActivity());
        }
    }

    /**
     * AuthenticationManager callback
     * Events to be made before handing over to the main activity after a successful login
     */
    @Override
    public void onLoginSucceeded() {
        LogUtils.println(TAG, " Login Succeeded");
        // The callback can arrive after the activity is gone, so it returns early in that case.
        if (!Utils.isActivityAlive(getActivity()))
            return;
        loginButton.setEnabled(true);

        // If Play Services is unavailable, the user stays on this screen with the login button
        // enabled.
        if (checkPlayServices()) {
            if (un != null && un.trim().length() > 0) {
                Amplitude.getInstance().setUserId(un);
                JSONObject eventProperties = new JSONObject();
                // Example: a start at 1000 ms and now at 3500 ms gives 2500 ms, logged as 2.5
                // seconds.
                long duration = System.currentTimeMillis() - loginStartTime;
                loginStartTime = 0;
                try {
                    eventProperties.putOpt(Keys.amplitudeAuthLoginResultKey, Keys.amplitudeResultSuccess);
                    eventProperties.putOpt(Keys.amplitudeLoginTimeDurationKey, (float) duration / 1000);
                    eventProperties.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromLoginView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, eventProperties);
            }
            RenrizaAccountManager.getInstance().saveAccount(un, pw);
            registerGoogleCloudMessaging();
            // A null listener means the page URL result is not handled here.
            MobilePageUrlsManager.getInstance().retrieveMobilePageUrls(null);
            startMainActivity();
        }
    }

    /*
     * AuthenticationManager callback for a failed login
     *
     * @param errorCode error code of the failed login, -1 for the default error
     */
    @Override
    public void onLoginFailed(int errorCode) {
        if (!Utils.isActivityAlive(getActivity()))
            return;

        if (un != null && un.trim().length() > 0) {
            JSONObject eventProperties = new JSONObject();
            long duration = System.currentTimeMillis() - loginStartTime;
            loginStartTime = 0;
            try {
                eventProperties.putOpt(Keys.amplitudeAuthLoginResultKey, Keys.amplitudeResultFailed);

                // -1 is logged as the default text; any other code is logged as its decimal
                // string, for example "401".
                if (errorCode == -1) {
                    eventProperties.putOpt(Keys.amplitudeAuthLoginFailedReason, Keys.amplitudeDefaultText);
                } else {
                    eventProperties.putOpt(Keys.amplitudeAuthLoginFailedReason, "" + errorCode);
                }
                eventProperties.putOpt(Keys.amplitudeLoginTimeDurationKey, (float) duration / 1000);
                eventProperties.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromLoginView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, eventProperties);
        }

        // The progress dialog is hidden only while the fragment is visible, added and resumed.
        if (isVisible() && isAdded() && isResumed()) {
            Utils.hideProgress(getFragmentManager());
        }
        loginButton.setEnabled(true);

        String errorMessage;

        // Example: 502 or 524 gives the invalid-credential message, -1 gives the default message,
        // and 401 is formatted into error_login as "401".
        if (errorCode == 502 || errorCode == 524) { //Special case for invalid credential
            errorMessage = getString(R.string.error_login_invalid_credential);
        } else {
            if(errorCode == -1) {
                errorMessage = getString(R.string.error_login_default);
            } else {
                errorMessage = String.format(getString(R.string.error_login), String.valueOf(errorCode));
            }
        }

        showValidation(errorMessage);
    }

    /**
     * Opens the camera setup for a result
     */
    public void goToCameraSetupActivity() {
        Utils.hideKeyboard(getActivity(), mUserNameEdit);
        Utils.hideKeyboard(getActivity(), mPasswordEdit);
        // Records that this setup started from the login screen and not from the splash screen.
        SharedPrefsHelper.setSetupFromSplash(getActivity(), false);
        Intent intent = new Intent(getActivity(), CameraSetupActivity.class);
        // Request code 1, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDeviceDetectionSucceeded(String product, String capInfo) {
        if (!Utils.isActivityAlive(getActivity()))
            return;

        // The device check is started before the progress dialog is hidden.
        proceedToCameraSetup(true);
        Utils.hideProgress(getFragmentManager());
    }

    @Override
    public void onDeviceDetectionFailed(DeviceSetupManager.DetectionFailureReason reason) {
        if (!Utils.isActivityAlive(getActivity()))
            return;

        proceedToCameraSetup(false);
        Utils.hideProgress(getFragmentManager());
        setUpCameraButton.setEnabled(true);
    }

    /*
     * callback<CameraResponse>
     */
    @Override
    public void onDeviceCheckRetrievalSucceeded(CameraResponse result) {
        // Setup proceeds only for a non-null result whose check is true. The setup button is
        // re-enabled either way.
        if (result != null && result.isCheck()) {
            // Marks setup as in progress, so onResume restarts detection if the user comes back
            // while the camera check still holds.
            SharedPrefsHelper.setIsDoingCamSetup(getActivity(), true);
            goToCameraSetupActivity();
        }
        setUpCameraButton.setEnabled(true);
    }

    @Override
    public void onDeviceCheckRetrievalFailed() {
        // Shows a long toast and re-enables the setup button that detectDevice disabled.
        Toast.makeText(getActivity(), getString(R.string.error_camera_wifi_failed), Toast.LENGTH_LONG).show();
        setUpCameraButton.setEnabled(true);
    }
}
