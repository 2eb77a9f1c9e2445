/*
 * Runs the camera setup while the phone is joined to the camera's own Wi-Fi access point. On start
 * it registers with EventBus and with a connectivity receiver. On resume it binds the process to
 * Wi-Fi; it then closes if the phone is off the camera network, or asks SetupManager for the
 * device info until some has arrived. A successful reply stores the SetupInfo and adds the
 * camera-naming fragment, which starts the flow. The stored system model drives the model checks.
 * In advanced mode a debug panel collects API URLs, request parameters and camera responses.
 */
package com.elmevel.tendsecure.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.OnCameraApiCallEvent;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupNameCameraFragment;
import com.elmevel.tendsecure.setup.APCamHelper;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.DeviceSetupHelper;
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.Setup1;
import com.elmevel.tendsecure.setup.SetupInfo;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.GsonUtils;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This activity is where we prepare the camera
 * setup process, which relies heavily on fragments.
 */
public class CameraSetupActivity extends BaseFragmentActivity implements SetupManager.onDeviceInfoRetrievalListener {
    /**
     * Tags for the fragments of the setup flow; the name-camera tag is used when adding the first
     * fragment and again by onBackPressed to find it.
     */
    public static final String CAMERA_SETUP_SWITCH_FRAG = "switchFrag";
    public static final String CAMERA_SETUP_CONGRATULATIONS_FRAG = "congratulations";
    public static final String CAMERA_SETUP_STUART_CONGRATULATION_FRAG = "stuartCongratulation";
    public static final String CAMERA_SETUP_NAME_CAMERA_FRAG = "nameCamera";
    public static final String CAMERA_SETUP_WIRELESS_NETWORK_FRAG = "wirelessNetwork";
    public static final String CAMERA_SETUP_WIRELESS_PASSWORD_FRAG = "wirelessPassword";
    public static final String CAMERA_SETUP_ROUTER_CONNECTION_SUCCESS_FRAG = "connectionSuccess";
    public static final String CAMERA_SETUP_LAST_STEP_INSTRUCTION_FRAG = "lastStepInstruction";
    public static final String CAMERA_SETUP_ACCOUNT_CONTAINER_FRAG = "accountContainer";
    public static final String CAMERA_POSITION_TIPS_FRAG = "cameraPositionTips";
    public static final String CAMERA_SETUP_WIRELESS_MANUAL_SETUP = "wirelessManualSetup";

    private static final String TAG = CameraSetupActivity.class.getSimpleName();
    /**
     * The model sets are matched against the camera's system model after trimming, and each check
     * needs an exact, case-sensitive match.
     */
    private static final Set<String> MODELS_NO_FLIP_SWITCH = new HashSet<>(Arrays.asList(new String[]{"Imogen-VII", "Imogen-A5",
            "Imogen-A51", "Imogen-VI", "Imogen-XII", "Imogen-AIT8328-I", "Imogen-AIT8328-I",
            "Imogen-AIT8328-III", "Imogen-AIT8328-IV"}));

    private static final Set<String> MODELS_WITH_FLIP_SWITCH = new HashSet<>(Arrays.asList(new String[]{"Imogen-X860-I", "Imogen-X860-III",
            "Imogen-V"}));

    /**
     * Each of the four sets holds exactly one model string, so its check is an equality test on
     * the trimmed model.
     */
    private static final Set<String> MODELS_LYNX_INDOOR = new HashSet<>(Arrays.asList(new String[]{"Imogen-AIT8328-I"}));
    private static final Set<String> MODELS_LYNX_INDOOR2 = new HashSet<>(Arrays.asList(new String[]{"Imogen-AIT8328-II"}));
    private static final Set<String> MODELS_LYNX_SOLAR = new HashSet<>(Arrays.asList(new String[]{"Imogen-AIT8328-III"}));
    private static final Set<String> MODELS_LYNX_PRO = new HashSet<>(Arrays.asList(new String[]{"Imogen-AIT8328-IV"}));

    /**
     * Null until a retrieval succeeds with non-null info; onResume keeps asking while it is null.
     */
    private SetupInfo deviceSetupInfo;
    /**
     * Set by isConnectedToCam when the phone is off the camera network, so that the next onStop
     * closes the activity.
     */
    private boolean isFinishActivity;

    public static final String BRAND_KEY = "brandKey";

    public static String SSID_NAME = "cameraSSID";
    public static String WEP_MODE = "wepMode";
    public static String WEP_OPEN = "wepOpen";

    /**
     * The same instance is passed to registerReceiver and unregisterReceiver, which is what lets
     * the unregister match.
     */
    private WifiReceiver wifiReceiver = new WifiReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setup);

        TextView showDebugView = (TextView) findViewById(R.id.show_debug_text_view);
        // We only want to show the following view in advanced mode
        if ((showDebugView != null) && isAdvancedModeEnabled()) {
            showDebugView.setVisibility(View.VISIBLE);
            showDebugView.setOnClickListener(onClickListener);
        }

    }

    private boolean isAdvancedModeEnabled() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPrefs.getBoolean("advanced_mode", false);
    }

    public boolean hasFlipSwitch() {
        // getSystemModel returns "" when no info has arrived, which is in no set, so the result is
        // false; the null check covers a SetupInfo that reports a null model. For example, "
        // Imogen-V " trims to "Imogen-V" and gives true.
        return (getSystemModel() == null) ? false : MODELS_WITH_FLIP_SWITCH.contains(getSystemModel().trim());
    }

    public boolean isModelLynxIndoor() {
        return (getSystemModel() == null) ? false : MODELS_LYNX_INDOOR.contains(getSystemModel().trim());
    }

    public boolean isModelLynxIndoor2() {
        return (getSystemModel() == null) ? false : MODELS_LYNX_INDOOR2.contains(getSystemModel().trim());
    }

    public boolean isModelLynxSolar() {
        return (getSystemModel() == null) ? false : MODELS_LYNX_SOLAR.contains(getSystemModel().trim());
    }

    public boolean isModelLynxPro() {
        return (getSystemModel() == null) ? false : MODELS_LYNX_PRO.contains(getSystemModel().trim());
    }


    public void addNameYourCamFrag() {
        Bundle extras = getIntent().getExtras();
        CamSetupNameCameraFragment defaultFrag = new CamSetupNameCameraFragment();
        // With no extras the fragment gets no arguments; with extras but no BRAND_KEY, the stored
        // brand is null.
        if (extras != null) {
            Bundle bundle = new Bundle();
            bundle.putString(BRAND_KEY, getIntent().getExtras().getString(BRAND_KEY));
            defaultFrag.setArguments(bundle);
        }
        // Adding under a tag is what lets onBackPressed find this fragment later.
        BaseFragmentActivity.addFragmentWithSlideInOutAnim(R.id.container, getSupportFragmentManager(), defaultFrag, CAMERA_SETUP_NAME_CAMERA_FRAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // After this call, every connectivity broadcast leads to detectConnectedDevice.
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens before the access-point check and the info request; onStop undoes it.
        DeviceSetupHelper.bindProcessToWifi(this);
        if (!APCamHelper.checkIsAPCam(this)) {
            finish();
        } else {
            // Asking only while no info is stored stops repeated resumes from adding the naming
            // fragment again after a success.
            if (getDeviceSetupInfo() == null) {
                retrieveDeviceInfo();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding happens on every stop; the activity is closed only if isConnectedToCam has
        // flagged it.
        DeviceSetupHelper.unbindProcessFromWifi(this);
        if (isFinishActivity) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unRegisterBroadcastReceiver();
    }


    private void retrieveDeviceInfo() {
        // Besides the check, isConnectedToCam shows an alert and flags the activity to close when
        // the phone is off the camera network.
        if (isConnectedToCam()) {
            SetupManager setupManager = new SetupManager();
            // SetupManager reports back through onDeviceInfoRetrievalSucceeded or
            // onDeviceInfoRetrievalFailed on this activity.
            setupManager.retrieveDeviceInfo(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared first, so from now on detectConnectedDevice will not close the
        // activity when the network changes.
        SharedPrefsHelper.setIsDoingCamSetup(this, false);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CAMERA_SETUP_NAME_CAMERA_FRAG);
        // When the naming fragment is showing and setup began from the splash screen, Back opens
        // AccountActivity and closes this activity instead of popping.
        if (fragment != null && fragment.isVisible() && SharedPrefsHelper.isSetupFromSplash(this)) {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public SetupInfo getDeviceSetupInfo() {
        return deviceSetupInfo;
    }

    public String getSystemModel() {
        // With no SetupInfo the call throws a NullPointerException, which is caught, so "" is
        // returned instead.
        String systemModel = "";
        try {
            systemModel = getDeviceSetupInfo().getSystemModel();
        } catch (Exception exception) {
        }

        return systemModel;
    }

    @Override
    public void onDeviceInfoRetrievalSucceeded(SetupInfo setupInfo) {
        LogUtils.println(TAG, " onDeviceInfoRetrievalSucceeded");
        // A null result keeps any earlier info, but the naming fragment is added either way.
        if (setupInfo != null) {
            this.deviceSetupInfo = setupInfo;
        }
        addNameYourCamFrag();
    }

    @Override
    public void onDeviceInfoRetrievalFailed(CameraResponse cameraResponse) {
        // Failure only logs; deviceSetupInfo stays null, so the next onResume asks again.
        LogUtils.println(TAG, " onDeviceInfoRetrievalFailed");
    }

    /**
     * Shows the API request of an OnCameraApiCallEvent
     * in the debug log view.
     *
     * @param event OnCameraApiCallEvent
     */
    @Subscribe
    public void onEvent(final OnCameraApiCallEvent event) {
        // The event may arrive off the main thread, and the TextView must be changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDebugInfo(event.getApi());
            }
        });
    }

    public boolean isConnectedToCam() {
        // Returns false when the phone is off the camera network, and as side effects shows an
        // alert and marks the activity to close on stop.
        boolean val = true;
        if (!APCamHelper.checkIsAPCam(this)) {
            buildAlert(R.string.error_cam_wifi_not_connected);
            isFinishActivity = true;
            val = false;
        }
        return val;
    }

    public void buildAlert(int resourceId) {

        // The dialog cannot be cancelled and OK only dismisses it; the activity closes later in
        // onStop.
        new AlertDialog.Builder(this)
                .setMessage(resourceId)
                .setCancelable(false)
                .setTitle(R.string.warning)
                .setPositiveButton(R.string.ok_txt, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Each showDebugInfo overload appends to the log view only when that view exists and the value
     * is non-null; the CameraResponse overload also logs a null response.
     */
    public void showDebugInfo(String api) {
        TextView debug_logging_text = (TextView) findViewById(R.id.debug_logging_text);
        if (debug_logging_text != null) {
            if (api != null) {
                debug_logging_text.append("API request URL => " + api);
                debug_logging_text.append("\n");
            }
        }
    }

    public void showDebugInfo(Setup setup) {
        TextView debug_logging_text = (TextView) findViewById(R.id.debug_logging_text);
        if (debug_logging_text != null) {
            if (setup != null) {
                Gson gson = GsonUtils.getGson();
                // The request object is serialised to JSON with the app's shared Gson setup before
                // it is logged.
                String json = gson.toJson(setup);
                debug_logging_text.append("Request Param => " + json);
                debug_logging_text.append("\n");
            }
        }
    }

    public void showDebugInfo(Setup1 setup1) {
        TextView debug_logging_text = (TextView) findViewById(R.id.debug_logging_text);
        if (debug_logging_text != null) {
            if (setup1 != null) {
                Gson gson = GsonUtils.getGson();
                String json = gson.toJson(setup1);
                debug_logging_text.append("Request Param => " + json);
                debug_logging_text.append("\n");
            }
        }
    }

    public void showDebugInfo(CameraResponse response) {
        TextView debug_logging_text = (TextView) findViewById(R.id.debug_logging_text);
        if (debug_logging_text != null) {
            // The access-point status is logged before each response, so a missing reply can be
            // matched against the connection state.
            debug_logging_text.append("Connected to wifi => " + APCamHelper.checkIsAPCam(this));
            debug_logging_text.append("\n");

            if (response != null) {
                Gson gson = GsonUtils.getGson();
                String json = gson.toJson(response);
                debug_logging_text.append("Camera Response => " + json);
                debug_logging_text.append("\n");
                debug_logging_text.append(" ");
                debug_logging_text.append("\n");
            } else {
                debug_logging_text.append("Camera did not respond, response obj is null");
                debug_logging_text.append("\n");
                debug_logging_text.append(" ");
                debug_logging_text.append("\n");
            }
        }
    }

    /**
     * Switches the debug panel between INVISIBLE and VISIBLE; any other state, such as GONE,
     * becomes INVISIBLE.
     */
    private View.OnClickListener onClickListener = view -> {
        FrameLayout layout = (FrameLayout) findViewById(R.id.debug_layout);
        if (layout != null) {
            if (layout.getVisibility() == View.INVISIBLE) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        }
    };

    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    public void unRegisterBroadcastReceiver() {
        unregisterReceiver(wifiReceiver);
    }

    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            detectConnectedDevice();
        }
    }

    public void detectConnectedDevice() {
        // Closes the activity only while the setup flag is set and the phone is no longer on the
        // camera network.
        if (SharedPrefsHelper.isDoingCamSetup(this) && !APCamHelper.checkIsAPCam(this)) {
            finish();
        }
    }
}
