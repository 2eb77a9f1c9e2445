/*
 * Lets the user pick the exact camera model within the family chosen on the previous screen, then
 * starts either Bluetooth LE or Wi-Fi access-point detection. onCreate reads the family's string
 * resource id from the arguments, and onViewCreated fills the two image buttons for that family. A
 * click maps the button to a model id, and handleImageButtonClick routes it. Bluetooth models open
 * BleCamSetupDetectDeviceFragment; access-point models bind the process to Wi-Fi and call
 * DeviceSetupHelper.detectDevice with this fragment as listener. A successful detection opens
 * CameraSetupActivity for a result, and an OK result finishes the host activity.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renriza.mobilesdk.DeviceSetupManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CamSetupTutorialActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.DeviceSetupHelper;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

/**
 * This fragment is responsible for handling camera models Stuart/Minion and Lynx indoor/Lynx indoor 2
 */
public class BleCamSetupChooseModelByInstructionFragment extends BleCamSetupBaseFragment implements
        DeviceSetupManager.DeviceDetectionListener, FragmentOnBackPressedListener, View.OnClickListener {

    /**
     * String resource id of the chosen camera family, or 0 if no arguments were given. With 0,
     * neither family branch in onViewCreated or onClick matches, so the image buttons keep their
     * layout defaults and their clicks do nothing.
     */
    private int deviceNameId;
    /**
     * Request code checked in onActivityResult to recognise the return from CameraSetupActivity.
     */
    private static final int REQUEST_CODE_CAMERA_SETUP_ACTIVITY = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the key is absent.
            deviceNameId = bundle.getInt(BleCamSetupChooseTypeFragment.SELECTED_DEVICE_NAME_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_device_model_by_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView backArrow = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backArrow.setOnClickListener(this);
        if (deviceNameId == R.string.device_type_minion_cam || deviceNameId == R.string.device_type_stuart_cam) {
            // If user has already chosen minion or stuart, show these two models only
            initViewsForMinionModels(view);
        } else if (deviceNameId == R.string.device_type_lynx_indoor || deviceNameId == R.string.device_type_lynx_indoor2) {
            // If user has already chosen lynx_indoor_2 or lynx_indoor, show these two models only
            initViewsForLynxIndoorModels(view);
        }
    }

    /**
     * If user has selected Stuart cam or Minion cam, show these two on this page
     *
     * @param view
     */
    private void initViewsForMinionModels(View view) {
        TextView textView = (TextView) view.findViewById(R.id.choose_device_model_instruction);
        textView.setText(R.string.cam_choose_device_type_by_mouth);

        ImageButton imageButton1 = (ImageButton) view.findViewById(R.id.imageButton1);
        imageButton1.setImageResource(R.drawable.stuart_front);
        imageButton1.setOnClickListener(this);

        ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.imageButton2);
        if (BLEManager.getInstance().isSupportBLE(getActivity())) {
            // If BLE is supported, show second button
            imageButton2.setImageResource(R.drawable.minion_front);
            imageButton2.setOnClickListener(this);
        } else {
            // Show only stuart
            imageButton2.setVisibility(View.GONE);
        }

        // The all-devices button is only made visible and clickable in advanced mode; otherwise it
        // keeps whatever visibility the layout gives it.
        Button allBLEButton = (Button) view.findViewById(R.id.allBLEButton);
        if (isAdvancedModeEnabled()) {
            allBLEButton.setVisibility(View.VISIBLE);
            allBLEButton.setOnClickListener(this);
        }
    }


    private void initViewsForLynxIndoorModels(View view) {
        TextView textView = (TextView) view.findViewById(R.id.choose_device_model_instruction);
        textView.setText(R.string.cam_choose_device_type_by_model_number);

        ImageButton imageButton1 = (ImageButton) view.findViewById(R.id.imageButton1);
        imageButton1.setImageResource(R.drawable.lynx_indoor_back_1);
        imageButton1.setOnClickListener(this);

        ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.imageButton2);
        imageButton2.setImageResource(R.drawable.lynx_indoor_back_2);
        imageButton2.setOnClickListener(this);

        Button allBLEButton = (Button) view.findViewById(R.id.allBLEButton);
        if (isAdvancedModeEnabled()) {
            allBLEButton.setVisibility(View.VISIBLE);
            allBLEButton.setOnClickListener(this);
        }
    }

    /**
     * Starts access-point detection only when the family is device_type_stuart_cam; any other
     * family gets the mismatch alert instead.
     */
    private void onSelectStuartCam() {
        if (deviceNameId == R.string.device_type_stuart_cam) {
            DeviceSetupHelper.bindProcessToWifi(getActivity());
            DeviceSetupHelper.detectDevice(getActivity(), this);
        } else {
            showAlert(R.string.ble_device_type_not_match);
        }
    }

    /**
     * Opens the switch-up page only for the device_type_minion_cam family; otherwise shows the
     * mismatch alert.
     */
    private void onSelectMinionCam() {
        if (deviceNameId == R.string.device_type_minion_cam) {
            goToSwitchUpPage(R.string.device_type_minion_cam);
        } else {
            showAlert(R.string.ble_device_type_not_match);
        }
    }

    /**
     * Lynx indoor / Stuart cam AP flow
     */
    private void goToApCamSetup() {
        // If AP mode, connect first then goes to AP flow
        DeviceSetupHelper.bindProcessToWifi(getActivity());
        // The process is bound to Wi-Fi before detection starts, and the outcome arrives in
        // onDeviceDetectionSucceeded or onDeviceDetectionFailed because this fragment is passed as
        // the listener.
        DeviceSetupHelper.detectDevice(getActivity(), this);
    }

    /**
     * Lynx indoor cam BLE flow
     */
    private void onSelectLynxIndoor2Cam() {
        goToBleSetup(R.string.device_type_lynx_indoor2);
    }

    private void onSelectAllBLEDevices() {
        goToSwitchUpPage(R.string.device_type_all_ble);
    }

    /**
     * Hands the model id to BleCamSetupSwitchUpFragment under the "deviceTypeId" key, the same key
     * goToBleSetup uses for the detect fragment.
     */
    private void goToSwitchUpPage(int deviceTypeId) {
        Bundle mundle = new Bundle();
        mundle.putInt("deviceTypeId", deviceTypeId);
        BleCamSetupSwitchUpFragment fragment = new BleCamSetupSwitchUpFragment();
        fragment.setArguments(mundle);
        moveToFragment(fragment, "switchUp");
    }

    /**
     * Clears the from-splash flag before launching, so CameraSetupActivity knows setup did not
     * begin at the app icon. It is started for a result so that onActivityResult can close this
     * flow afterwards.
     */
    public void goToCameraSetupActivity(String brandName) {
        // Since we are starting from activity not from app icon, we wont show any splash screen
        SharedPrefsHelper.setSetupFromSplash(getActivity(), false);
        Intent intent = new Intent(getActivity(), CameraSetupActivity.class);
        intent.putExtra("brandKey", brandName);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_SETUP_ACTIVITY);
    }

    private void goToBleSetup(int deviceModelId) {
        BleCamSetupDetectDeviceFragment bleCamSetupDetectDeviceFragment = new BleCamSetupDetectDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceTypeId", deviceModelId);
        bleCamSetupDetectDeviceFragment.setArguments(bundle);
        moveToFragment(bleCamSetupDetectDeviceFragment, "detectDevice");
    }

    @Override
    public void onDeviceDetectionSucceeded(String brandName, String devicePartnerId) {
        // Setup is launched only while the host activity is alive; otherwise the detection result
        // is dropped.
        if (Utils.isActivityAlive(getActivity())) {
            goToCameraSetupActivity(brandName);
        }
    }

    @Override
    public void onDeviceDetectionFailed(DeviceSetupManager.DetectionFailureReason reason) {
        if (Utils.isActivityAlive(getActivity())) {
            // The failure reason is not examined: every failure opens the tutorial activity.
            Intent intent = new Intent(getActivity(), CamSetupTutorialActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to the previous fragment on the back stack rather than closing the activity.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_back_arrow:
                // The back arrow goes through the activity's back handling, which can dispatch to
                // onBackPressed here.
                getActivity().onBackPressed();
                break;
            case R.id.imageButton1:
                // The first button is the first model of each family. For example, with
                // deviceNameId = device_type_lynx_indoor2 it still resolves to
                // device_type_lynx_indoor, which takes the access-point route.
                if (deviceNameId == R.string.device_type_lynx_indoor || deviceNameId == R.string.device_type_lynx_indoor2) {
                    handleImageButtonClick(R.string.device_type_lynx_indoor);
                } else if (deviceNameId == R.string.device_type_stuart_cam || deviceNameId == R.string.device_type_minion_cam) {
                    handleImageButtonClick(R.string.device_type_stuart_cam);
                }
                break;
            case R.id.imageButton2:
                // The second button is the second model of each family: device_type_lynx_indoor2
                // or device_type_minion_cam, and both take the Bluetooth route.
                if (deviceNameId == R.string.device_type_lynx_indoor || deviceNameId == R.string.device_type_lynx_indoor2) {
                    handleImageButtonClick(R.string.device_type_lynx_indoor2);
                } else if (deviceNameId == R.string.device_type_stuart_cam || deviceNameId == R.string.device_type_minion_cam) {
                    handleImageButtonClick(R.string.device_type_minion_cam);
                }
                break;
            case R.id.allBLEButton:
                onSelectAllBLEDevices();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            if (Utils.isActivityAlive(getActivity())) {
                switch (requestCode) {
                    case REQUEST_CODE_CAMERA_SETUP_ACTIVITY:
                        // Finishing the host activity closes the whole model-choice flow once
                        // camera setup reports success.
                        getActivity().finish();
                        break;
                }
            }
        }
    }

    /**
     * Routes on the parameter, which is the model tied to the clicked button, not on the family
     * field. Minion and lynx_indoor2 go to Bluetooth detection, stuart and lynx_indoor go to
     * access-point detection, and any other id is ignored.
     */
    private void handleImageButtonClick(int deviceNameId) {
        switch (deviceNameId) {
            case R.string.device_type_minion_cam:
                // Goto BLE Setup
                goToBleSetup(R.string.device_type_minion_cam);
                break;
            case R.string.device_type_lynx_indoor2:
                // Goto BLE Setup
                goToBleSetup(R.string.device_type_lynx_indoor2);
                break;
            case R.string.device_type_stuart_cam:
            case R.string.device_type_lynx_indoor:
                // Goto AP Setup
                goToApCamSetup();
                break;
        }
    }
}
