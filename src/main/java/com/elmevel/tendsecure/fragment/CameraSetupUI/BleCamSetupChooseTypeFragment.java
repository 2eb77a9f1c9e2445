/*
 * Shows the first camera-setup screen, a list of camera models, and routes the user's pick to the
 * next step. getCameraCommonSettingsModel builds the rows, each carrying a model key as its id,
 * and CommonSettingsAdapter displays them. onItemClick maps the key to a string resource id, then
 * opens the model-by-instruction page, the Bluetooth detect fragment, or access-point detection
 * through DeviceSetupHelper. For access-point detection this fragment acts as the
 * DeviceDetectionListener, launching CameraSetupActivity on success or the tutorial on failure.
 * onSelectDevice offers a second entry point from the pager adapter listener. A select-camera-type
 * analytics event is logged on each resume.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.DeviceSetupManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CamSetupTutorialActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.adapter.BleDevicePagerAdaper;
import com.elmevel.tendsecure.adapter.CommonSettingsAdapter;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.model.CameraSettingsModel;
import com.elmevel.tendsecure.setup.DeviceSetupHelper;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.TendTextView;

import java.util.ArrayList;

/**
 * This fragment is responsible for handling camera models Flexi/Minion/Lynx
 */
public class BleCamSetupChooseTypeFragment extends BleCamSetupBaseFragment implements
        BleDevicePagerAdaper.OnSelectDeviceTypeListener,
        FragmentOnBackPressedListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        DeviceSetupManager.DeviceDetectionListener {

    /**
     * Argument key under which the chosen family id is passed to
     * BleCamSetupChooseModelByInstructionFragment; that fragment reads the same constant.
     */
    public static String SELECTED_DEVICE_NAME_ID = "selectedDeviceNameId";

    /**
     * Camera Model key objects used instead of hard coded string values
     */
    private static final String CAMERA_MODEL_FLEXI = "flexi";
    /**
     * Model keys are stored as each row's id and matched in onItemClick's switch, so a row's key
     * must equal one of these constants to map to a model.
     */
    private static final String CAMERA_MODEL_MINION = "minion";
    private static final String CAMERA_MODEL_STUART = "stuart";
    private static final String CAMERA_MODEL_LYNX_INDOOR = "lynxIndoor";
    private static final String CAMERA_MODEL_LYNX_INDOOR2 = "lynxIndoor2";
    private static final String CAMERA_MODEL_LYNX_SOLAR = "lynxSolar";
    private static final String CAMERA_MODEL_LYNX_PRO = "lynxPro";
    private static final String CAMERA_MODEL_OTHER = "otherModel";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_device_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TendTextView backTextView = (TendTextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including a return to this screen from the back stack, so one
        // visit can produce several events.
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingSelectCameraType);
    }

    private void initViews(View view) {
        ListView listView = (ListView) view.findViewById(R.id.camera_model_list);
        setCommonSettingsAdapter(listView);
        listView.setOnItemClickListener(this);
    }

    private void setCommonSettingsAdapter(ListView listView) {
        CommonSettingsAdapter mCommonSettingsAdapter = new CommonSettingsAdapter(getActivity(), getCameraCommonSettingsModel());
        // Scales list row height by 1.5 for the image rows.
        mCommonSettingsAdapter.setRowHeightFactor(1.5);
        listView.setAdapter(mCommonSettingsAdapter);
    }

    /**
     * Builds the rows in display order, so list position 0 is lynxIndoor, 1 is lynxSolar, 2 is
     * lynxPro and 3 is otherModel.
     */
    private ArrayList<CameraSettingsModel> getCameraCommonSettingsModel() {
        ArrayList<CameraSettingsModel> cameraModelList = new ArrayList<>();

        /*Lynx Indoor */
        CameraSettingsModel lynxIndoor = new CameraSettingsModel(CAMERA_MODEL_LYNX_INDOOR);
        lynxIndoor.setType("imageAndTextSingleLine");
        lynxIndoor.setImageResourceId(R.drawable.lynx_front);
        lynxIndoor.setHeadLine(getString(R.string.device_type_lynx_indoor));
        lynxIndoor.setEnabled(true);
        cameraModelList.add(lynxIndoor);

        /*Lynx Solar */
        CameraSettingsModel lynxSolar = new CameraSettingsModel(CAMERA_MODEL_LYNX_SOLAR);
        lynxSolar.setType("imageAndTextSingleLine");
        lynxSolar.setImageResourceId(R.drawable.lynx_solar_right_angle);
        lynxSolar.setHeadLine(getString(R.string.device_type_lynx_solar));
        lynxSolar.setEnabled(true);
        cameraModelList.add(lynxSolar);

        /*Lynx Pro */
        CameraSettingsModel lynxPro = new CameraSettingsModel(CAMERA_MODEL_LYNX_PRO);
        lynxPro.setType("imageAndTextSingleLine");
        // The lynxPro row reuses the lynx_solar_right_angle drawable.
        lynxPro.setImageResourceId(R.drawable.lynx_solar_right_angle);
        lynxPro.setHeadLine(getString(R.string.device_type_lynx_pro));
        lynxPro.setEnabled(true);
        cameraModelList.add(lynxPro);

        /*Other */
        CameraSettingsModel other = new CameraSettingsModel(CAMERA_MODEL_OTHER);
        // The "other" row is text-only, so no image resource is set.
        other.setType("textSingleLine");
        other.setHeadLine(getString(R.string.device_type_other));
        other.setEnabled(true);
        // The otherModel key has no case in onItemClick's switch, so tapping it leaves
        // device_name_id at 0 and opens the Bluetooth detect fragment with deviceTypeId 0.
        cameraModelList.add(other);

        return cameraModelList;
    }

    /**
     * Navigates to the page for choosing the exact camera model
     *
     * @param selectedDeviceId
     */
    private void moveToChooseByInstructionPage(int selectedDeviceId) {
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_DEVICE_NAME_ID, selectedDeviceId);
        BleCamSetupChooseModelByInstructionFragment bleCamSetupChooseModelByInstructionFragment = new BleCamSetupChooseModelByInstructionFragment();
        bleCamSetupChooseModelByInstructionFragment.setArguments(bundle);
        moveToFragment(bleCamSetupChooseModelByInstructionFragment, "chooseCameraTypeByMouth");
    }

    @Override
    public void onSelectDevice(int device_name_id) {
        if (device_name_id == R.string.device_type_flexi_cam) {
            BleCamSetupDetectDeviceFragment bleCamSetupDetectDeviceFragment = new BleCamSetupDetectDeviceFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("deviceTypeId", device_name_id);
            bleCamSetupDetectDeviceFragment.setArguments(bundle);
            moveToFragment(bleCamSetupDetectDeviceFragment, "detectDevice");
        } else {
            moveToChooseByInstructionPage(device_name_id);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on this screen closes the host activity rather than popping a fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_back_arrow:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object comes from the adapter; a null row or a null id skips all routing.
        CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) parent.getItemAtPosition(position);
        if (cameraSettingsModel != null) {
            String cameraModel = cameraSettingsModel.getId();
            if (cameraModel != null) {
                // 0 marks a key with no mapping and selects the Bluetooth flow below.
                int device_name_id = 0;
                switch (cameraModel) {
                    case CAMERA_MODEL_FLEXI:
                        device_name_id = R.string.device_type_flexi_cam;
                        break;
                    case CAMERA_MODEL_MINION:
                        device_name_id = R.string.device_type_minion_cam;
                        break;
                    case CAMERA_MODEL_LYNX_INDOOR:
                        device_name_id = R.string.device_type_lynx_indoor;
                        break;
                    case CAMERA_MODEL_LYNX_INDOOR2:
                        device_name_id = R.string.device_type_lynx_indoor;
                        break;
                    case CAMERA_MODEL_LYNX_SOLAR:
                        device_name_id = R.string.device_type_lynx_solar;
                        break;
                    case CAMERA_MODEL_LYNX_PRO:
                        device_name_id = R.string.device_type_lynx_pro;
                        break;
                }

                // Checked in this order: the lynx_indoor family first, then an unmapped or
                // Bluetooth-capable id, and otherwise access-point detection. For example,
                // lynxSolar maps to device_type_lynx_solar, which matches neither of the first two
                // tests, so it takes the access-point flow.
                if (device_name_id == R.string.device_type_lynx_indoor || device_name_id == R.string.device_type_lynx_indoor2 ||
                        device_name_id == R.string.device_type_stuart_cam || device_name_id == R.string.device_type_stuart_cam) {
                    moveToChooseByInstructionPage(device_name_id);
                } else if (device_name_id == 0 || isBleSupported(device_name_id)) { // If no device name or BLE supported, show BLE flow
                    BleCamSetupDetectDeviceFragment bleCamSetupDetectDeviceFragment = new BleCamSetupDetectDeviceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceTypeId", device_name_id);
                    bleCamSetupDetectDeviceFragment.setArguments(bundle);
                    moveToFragment(bleCamSetupDetectDeviceFragment, "detectDevice");
                } else { // Showing AP flow
                    // If AP mode, connect first then goes to AP flow
                    DeviceSetupHelper.bindProcessToWifi(getActivity());
                    // The outcome of detection returns through onDeviceDetectionSucceeded or
                    // onDeviceDetectionFailed below.
                    DeviceSetupHelper.detectDevice(getActivity(), this);
                }
            }
        }
    }

    /**
     * Exactly three model ids count as Bluetooth-capable; any other non-zero id that reaches this
     * check is treated as an access-point model.
     */
    private boolean isBleSupported(int device_name_id) {
        return device_name_id == R.string.device_type_minion_cam ||
                device_name_id == R.string.device_type_flexi_cam ||
                device_name_id == R.string.device_type_lynx_indoor2;
    }

    private void goToCameraSetupActivity(String brandName) {
        // Since we are starting from activity not from app icon, we wont show any splash screen
        SharedPrefsHelper.setSetupFromSplash(getActivity(), false);
        Intent intent = new Intent(getActivity(), CameraSetupActivity.class);
        intent.putExtra("brandKey", brandName);
        // Starts CameraSetupActivity for a result with request code 1.
        startActivityForResult(intent, 1);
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
}
