/*
 * Shows the last screen of camera setup and finishes it when the user presses Done, the back arrow
 * or Back. On entry it picks the camera picture from the "deviceTypeId" argument and logs an
 * onboarding-finished analytics event. Finishing first posts a camera-setting-change event. If
 * setup began from the splash screen, it then opens the account screen. Otherwise a logged-in
 * user's device list is reloaded, and the activity closes when that list arrives, while a
 * logged-out user's activity closes at once. The login callbacks check Play services, save the
 * account, start messaging registration and open the main activity.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.events.ASOnCameraSettingChangeEvent;
import com.elmevel.tendsecure.events.DeviceAddedEvent;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.receiver.fcm.RegistrationIntentService;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import org.greenrobot.eventbus.EventBus;

public class BleCamSetupCompleteFragment extends BleCamSetupBaseFragment implements AuthenticationManager.OnLoginFinishedListener,
        DevicesManager.DeviceListListener, FragmentOnBackPressedListener, View.OnClickListener {

    private static final String TAG = BleCamSetupCompleteFragment.class.getSimpleName();
    private String mUserName;
    private String mUserPassword;

    /**
     * Request code passed to the Play services error dialog, so that the result comes back tagged
     * with this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public BleCamSetupCompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        // "deviceTypeId" holds a string resource id that is compared with the type resource ids. A
        // missing argument or an unmatched id keeps the image from the layout.
        if (bundle != null && bundle.getInt("deviceTypeId") == R.string.device_type_lynx_indoor2) {
            ImageView imageView = (ImageView) view.findViewById(R.id.camera_image);
            imageView.setImageResource(R.drawable.lynx_front);
        } else if (bundle != null && bundle.getInt("deviceTypeId") == R.string.device_type_flexi_cam) {
            ImageView imageView = (ImageView) view.findViewById(R.id.camera_image);
            imageView.setImageResource(R.drawable.flexi_front);
        } else if (bundle != null && bundle.getInt("deviceTypeId") == R.string.device_type_minion_cam) {
            ImageView imageView = (ImageView) view.findViewById(R.id.camera_image);
            imageView.setImageResource(R.drawable.minion_front);
        }

        Button button = (Button) view.findViewById(R.id.done_button);
        button.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Tracking amplitude:
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingFinished);
    }

    /**
     * Shared by the Done button, the back arrow and the Back key, so each way of leaving this
     * screen takes the same completion path.
     */
    public void handleDoneButton(){
        // Posted before branching, so listeners learn of the change even when the activity
        // finishes immediately below.
        EventBus.getDefault().post(new ASOnCameraSettingChangeEvent());

        if (SharedPrefsHelper.isSetupFromSplash(getActivity())) {
            // The splash flag is cleared before leaving, so a later setup run takes the
            // device-list branch instead.
            SharedPrefsHelper.setSetupFromSplash(getActivity(), false);
            Bundle bundle = new Bundle();
            // The page choice is wrapped in its own bundle and sent under the extra key "bundle".
            bundle.putInt("initialPage", 1);

            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            getActivity().finish();

        } else {
            Boolean isLoggedIn = AuthenticationManager.getInstance().isLoggedIn();
            if (isLoggedIn == false) {
                getActivity().finish();
                return;
            }

            // The dialog stays up until onDeviceListRetrievalSucceeded or
            // onDeviceListRetrievalFailed dismisses it, because this fragment is the list
            // listener.
            showProgressDialog(R.string.ble_update_device_list_message);
            DevicesManager.getInstance().retrieveDeviceList(null, this);
        }
    }
    //
    // - Check Play service:
    //
    private boolean checkPlayServices() {
        // For one specific server host the check is skipped and true is returned.
        if (SharedPrefsHelper.getTendServer(getActivity()).equals("mobileserver.renriza.com.cn") == false) {
            int resultCode;
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    // The progress indicator is hidden before the resolution dialog so the two are
                    // not shown together.
                    Utils.hideProgress(getFragmentManager());
                    apiAvailability.getErrorDialog(getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.i(TAG, "This device is not supported.");
                    getActivity().finish();
                }
                // Both failure branches return false, so onLoginSucceeded stops before saving the
                // account or leaving the screen.
                return false;
            }
        }
        return true;
    }

    //
    // - Register for Google Cloud Messaging:
    //
    public void registerGoogleCloudMessaging() {
        // The same server host that skips the Play services check also skips messaging
        // registration.
        if (SharedPrefsHelper.getTendServer(getActivity()).equals("mobileserver.renriza.com.cn") == false) {
            // Start IntentService to register GCM token
            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(intent);
        }
    }

    public void startMainActivity() {
        // Forwards the bundle that started the hosting activity, so MainActivity receives the same
        // extras.
        Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
        // Finish this activity, goto MainActivity:
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.putExtra("bundle", bundle);
        startActivity(mainIntent);
        getActivity().finish();
    }

    @Override // AuthenticationManager.OnLoginFinishedListener:
    public void onLoginSucceeded() {
        dismissProgressDialog();

        // Only continues when Play services are usable; otherwise checkPlayServices has already
        // shown a dialog or finished the activity.
        if (checkPlayServices()) {
            // Save email and password:
            RenrizaAccountManager.getInstance().saveAccount(mUserName, mUserPassword);
            registerGoogleCloudMessaging();
            startMainActivity();
        }
    }

    @Override // AuthenticationManager.OnLoginFinishedListener:
    public void onLoginFailed(int errorCode) {
        Log.e(TAG, "Failed to login.");
        showDebugInfo("Failed to login - " + errorCode);
        dismissProgressDialog();
        showAlert(R.string.error, R.string.ble_update_device_list_error);
    }

    @Override // DevicesManager.DeviceListListener:
    public void onDeviceListRetrievalSucceeded() {
        // getActivity() returns null once the fragment is detached, so a late callback would throw
        // here; the catch logs the failure and drops it.
        try {
            dismissProgressDialog();
            // Announces the new device as well as the settings change before closing the setup
            // activity.
            EventBus.getDefault().post(new DeviceAddedEvent());
            EventBus.getDefault().post(new ASOnCameraSettingChangeEvent());
            getActivity().finish();
        } catch (Exception e) {
            Log.e(TAG, "Fragment is already detached.");
        }
    }

    @Override // DevicesManager.DeviceListListener:
    public void onDeviceListRetrievalFailed(int errorCode, ErrorResponse response) {
        Log.e(TAG, "Failed to retrieve new device list.");

        showDebugInfo("Failed to update device list - " + errorCode);
        dismissProgressDialog();
        // The user stays on this screen after the alert and can press Done again to retry the list
        // refresh.
        showAlert(R.string.error, R.string.ble_update_device_list_error);
    }

    @Override
    public void onBackPressed() {
        handleDoneButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setup_back_arrow:
            case R.id.done_button:
                handleDoneButton();
                break;
        }
    }

}
