/*
 * Scans for nearby Bluetooth LE cameras, lists them and connects to the one the user picks.
 * Scanning runs between onStart and onStop. A registered Bluetooth-state receiver restarts the
 * scan while the fragment is started. If Bluetooth is off, the user is asked to enable it, and a
 * refusal shows the "Bluetooth off" layout. After a pick, the scan stops, a cancelable progress
 * dialog appears and the camera is connected. Once connected, the camera's setup info is
 * requested. On success, the camera's server domain is stored and compared with the app's, setup
 * flags are set, and the naming fragment opens. A disconnect or an info failure shows an error
 * alert.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.adapter.BLEScanResultAdapter;
import com.elmevel.tendsecure.adapter.BleScanResultItemDecoration;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupInfoResp;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.TendTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BleCamSetupDetectDeviceFragment extends BleCamSetupBaseFragment implements  BleCamConnectionListener, BLEScanResultAdapter.OnSelectDeviceListener,
        BLEManager.CommandInfoListener, BLEManager.ScanListener, View.OnClickListener {

    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Argument key read when the view is set up, and reused when passing the connected camera's
     * type to the naming fragment.
     */
    public final static String DEVICE_TYPE_ID = "deviceTypeId";

    private BLEScanResultAdapter                    adapter;
    private LinearLayout                            scanLayout;
    private LinearLayout                            searchingLayout;
    private RelativeLayout                          bluetoothOffLayout;

    /**
     * Set when a device is picked, cleared on disconnect, and read when the info response arrives
     * to label the naming page.
     */
    private String selectedDeviceName;

    /**
     * A string resource id for the camera type, where 0 means no specific type was requested; it
     * is passed to getString when non-zero.
     */
    private int                                     deviceTypeId = 0;

    /**
     * True only between onStart and onStop, so Bluetooth-state broadcasts don't start a scan while
     * the screen is hidden.
     */
    private boolean                                 isStarted = false;

    public BleCamSetupDetectDeviceFragment() {
    }

    /**
     * Receiver for Bluetooth adapter state changes that restarts the scan flow while the screen is
     * started.
     */
    final private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as ERROR, which falls to the default branch and does
                // nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    // Both states rescan: when off, scanBluetoothDevices asks to enable Bluetooth,
                    // and when on, it starts scanning.
                    case BluetoothAdapter.STATE_ON:
                        // disabled or enabled
                        if (isStarted) {
                            scanBluetoothDevices();
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered in onCreate and unregistered in onDestroy, so the receiver follows the
        // fragment's lifetime rather than its view's.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_detect_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TendTextView backTextView = (TendTextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        initScanLayout(view);
        initBluetoothOffLayout(view);

        //
        // Setup video link:
        //
        prepareSetupVideoButton();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking amplitude:
        JSONObject properties = new JSONObject();
        String camName = Keys.amplitudeCameraModelAllBle;
        // Falls back to the generic all-BLE model label when no type id was given.
        if (deviceTypeId != 0) {
            camName = getString(deviceTypeId);
        }
        try {
            properties.putOpt(Keys.amplitudeCameraModelKey, camName);
            properties.putOpt(Keys.amplitudeOnboardingConnectionKey, Keys.amplitudeOnboardingBle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingSelectCamera, properties);
    }

    private void initScanLayout(View view) {
        scanLayout = (LinearLayout) view.findViewById(R.id.scan_layout);

        // Must be read here, before the adapter is built and before prepareSetupVideoButton
        // switches on it later in onViewCreated.
        if(null != getArguments())
            deviceTypeId = getArguments().getInt(DEVICE_TYPE_ID, 0);

        adapter = new BLEScanResultAdapter(deviceTypeId);
        adapter.setOnSelectDeviceListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scan_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemDecoration itemDecoration = new BleScanResultItemDecoration(getActivity(), R.color.list_divider);
        recyclerView.addItemDecoration(itemDecoration);

        searchingLayout = (LinearLayout) view.findViewById(R.id.searching_layout);

        // Flexi and Minion use shorter display-name resources. Other non-zero ids use their own
        // string, and 0 leaves the name empty in both instruction texts.
        String camName = "";
        if (deviceTypeId == R.string.device_type_flexi_cam) {
            camName = getString(R.string.device_type_flexi);
        } else if (deviceTypeId == R.string.device_type_minion_cam) {
            camName = getString(R.string.device_type_minion);
        } else if (deviceTypeId != 0) {
            camName = getString(deviceTypeId);
        }

        TextView bleInstruction = (TextView) view.findViewById(R.id.ble_instruction_1);
        bleInstruction.setText(String.format(getString(R.string.cam_detect_bluetooth_notice), camName));
        bleInstruction = (TextView) view.findViewById(R.id.ble_instruction_2);
        // Only the Flexi camera hides the second instruction line.
        if (deviceTypeId == R.string.device_type_flexi_cam) {
            bleInstruction.setVisibility(View.GONE);
        }
        bleInstruction = (TextView) view.findViewById(R.id.ble_instruction_3);
        bleInstruction.setText(String.format(getString(R.string.cam_detect_hint_2), camName));
    }

    private void initBluetoothOffLayout(View view) {
        bluetoothOffLayout = (RelativeLayout) view.findViewById(R.id.bluetooth_off_layout);
        Button button = (Button) view.findViewById(R.id.turn_on_ble_button);
        button.setOnClickListener(this);
    }

    //
    // - Init Setup Video button:
    //
    private void prepareSetupVideoButton() {
        // Relies on getView(), so it must run from onViewCreated or later, after the view exists.
        TextView btnSetupVideo = (TextView) getView().findViewById(R.id.camera_setup_video_link);
        String tagName = "";
        final String camModel;
        switch (deviceTypeId) {
            case R.string.device_type_flexi_cam :
                tagName = "flexiSetupVideo";
                camModel = "FlexiCam";
                break;
            case R.string.device_type_minion_cam :
                tagName = "minionSetupVideo";
                camModel = "MinionCam";
                break;
            case R.string.device_type_lynx_indoor2 :
                tagName = "minionSetupVideo";
                camModel = "LynxIndoor2";
                break;
            default :
                tagName = "";
                camModel = "";
                break;
        }
        MobilePageUrl mobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl(tagName);
        // The video link is hidden when there is no page for the tag, or when its URL is null or
        // empty. Otherwise a tap opens WebViewActivity with the camera model.
        if (mobilePageUrl == null || mobilePageUrl.getMobilePageUrl(null, null) == null || "".equals(mobilePageUrl.getMobilePageUrl(null, null))) {
            btnSetupVideo.setVisibility(View.GONE);
        } else {
            btnSetupVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("bundleKey", 5);
                    intent.putExtra("deviceModel", camModel);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        isStarted = true;
        // Each start clears the list and scans again, so returning to this screen shows fresh
        // results.
        scanBluetoothDevices();
    }

    @Override
    public void onStop() {
        super.onStop();

        isStarted = false;
        stopScanBluetoothDevices();
    }

    @Override
    public void onDestroy() {
        // Unregister broadcast listeners
        getActivity().unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a declined prompt switches to the "Bluetooth off" layout; when the user accepts,
        // the STATE_ON broadcast in mReceiver restarts scanning.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
            scanLayout.setVisibility(View.GONE);
            bluetoothOffLayout.setVisibility(View.VISIBLE);
            stopScanBluetoothDevices();
        }
    }

    private void scanBluetoothDevices() {
        // Shows the scan layout and starts scanning when Bluetooth is on; otherwise it prompts to
        // enable it.
        if (BLEManager.getInstance().isEnabled()) {
            scanLayout.setVisibility(View.VISIBLE);
            bluetoothOffLayout.setVisibility(View.GONE);
            startScanBluetoothDevices();
        } else {
            askForTurningOnBluetooth();
        }
    }

    private void askForTurningOnBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    private void startScanBluetoothDevices() {
        showDebugInfo("Start scanning.");
        // The list is cleared before each scan, so it only holds devices found by the current
        // scan.
        adapter.clearDevices();
        BLEManager.getInstance().startScan(this);

        searchingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the scan and hides the searching indicator; used on stop, on scan end, on a device
     * pick and after a declined enable prompt.
     */
    private void stopScanBluetoothDevices() {
        showDebugInfo("Stop scanning");
        BLEManager.getInstance().stopScan();

        searchingLayout.setVisibility(View.GONE);
    }

    // Logs out silently when the camera's server domain differs from the app's:
    private void silentLogoutForNotMatchedServerDomain(String fwServerDomain) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The app's domain comes from the "settings_server" preference and defaults to the stored
        // server.
        String appServerDomain = pref.getString("settings_server", SharedPrefsHelper.getTendServer(getActivity()));
        Boolean isLoggedIn =  AuthenticationManager.getInstance().isLoggedIn();
        Boolean isDomainNotMatched = (appServerDomain.equals(fwServerDomain) == false);

        // Only a logged-in user with a mismatched domain is logged out. No listener is passed, so
        // the user sees nothing.
        if (isLoggedIn && isDomainNotMatched) {
            LogUtils.println("----- Server domain is NOT matched between app and firmware. Logout user silently.");
            AuthenticationManager.getInstance().logout(null, AuthenticationManager.LogoutReason.CUSTOM1);
        }
    }

    // Give nickname for device:
    private void gotoNameSetupPage(String deviceName, String systemModel) {
        LogUtils.println("----- deviceName: " + deviceName + ";   deviceModel: " + systemModel);

        Bundle args = new Bundle();
        args.putString(BleCamSetupNameCameraFragment.TAG_DEVICE_NAME, deviceName);
        args.putString(BleCamSetupNameCameraFragment.TAG_SYSTEM_MODEL, systemModel);
        // Recomputed from the connected device and shadowing the field, so the naming page gets
        // the connected camera's type even when this screen was opened with type 0.
        int deviceTypeId = Utils.getDeviceTypeId(BLEManager.getInstance().getDevice());
        args.putInt(DEVICE_TYPE_ID, deviceTypeId);

        Fragment nameCameraFragment = new BleCamSetupNameCameraFragment();
        nameCameraFragment.setArguments(args);
        moveToFragment(nameCameraFragment, "nameCamera");
    }

    @Override
    public void onDeviceConnectionChanged(int oldStatus, int newStatus){
        LogUtils.println("----- onDeviceConnectionChanged: oldStatus=" + oldStatus + ";  newStatus=" + newStatus);
        // Connecting leads to an info request, whose result arrives in onSucceeded or onFailed.
        if (newStatus == BluetoothProfile.STATE_CONNECTED) {
            BLEManager.getInstance().commandInfo(this);
        } else if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {
            dismissProgressDialog();
            // Clearing the name makes sure a later pick is the only source for the naming page's
            // device name.
            selectedDeviceName = null;
            showAlert(R.string.error, R.string.ble_connection_failed);
        }
    }

    @Override
    public boolean isNeedReconnect(){
        // Returning false tells the BLE connection listener that this screen does not want a
        // reconnect after a drop.
        return false;
    }


    @Override // BLEScanResultAdapter.OnSelectDeviceListener:
    public void onSelectDevice(BluetoothDevice device) {
        // Scanning stops before connecting, so the scan doesn't keep running during the
        // connection.
        stopScanBluetoothDevices();

        selectedDeviceName = device.getName();
        showDebugInfo("Connect => " + selectedDeviceName);
        // Cancelling the wait dialog disconnects, which ends the pending connection attempt.
        showProgressDialog(R.string.dialog_please_wait, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                BLEManager.getInstance().disconnect();
            }
        });
        BLEManager.getInstance().connect(getActivity(), device);
    }

    @Override // BLEManager.CommandInfoListener:
    public void onSucceeded(SetupInfoResp response){
        LogUtils.println("----- BleCamSetupDetectDeviceFragment::BLEManager.CommandInfoListener.onSucceeded");

        dismissProgressDialog();

        // The domain is kept in a static field of BleCamSetupAccountContainerFragment and checked
        // against the app's domain right away.
        BleCamSetupAccountContainerFragment.camServerDomail = response.getServerDomain();
        silentLogoutForNotMatchedServerDomain(BleCamSetupAccountContainerFragment.camServerDomail);

        String selectedSystemModel = response.getSystemModel();
        // Marks setup as in progress and clears the splash flag, which BleCamSetupCompleteFragment
        // checks later to choose a device-list refresh over opening the account screen.
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), true);
        SharedPrefsHelper.setSetupFromSplash(getActivity(), false);

        gotoNameSetupPage(selectedDeviceName, selectedSystemModel);
    }

    @Override
    public void onFailed(ErrorResponse error){
        LogUtils.println("----- BleCamSetupDetectDeviceFragment::BLEManager.CommandInfoListener.onFailed");
        // Disconnects on failure, so the next pick starts from a fresh connection.
        BLEManager.getInstance().disconnect();
        dismissProgressDialog();
        showAlert(R.string.error, R.string.ble_connection_failed);
    }

    @Override // BLEManager.ScanListener:
    public void onScanFinished() {
        stopScanBluetoothDevices();

        // The toast appears only when the scan ended without finding any device.
        if (adapter.getItemCount() == 0) {
            String message = getString(R.string.ble_scan_no_available_devices);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override // BLEManager.ScanListener:
    public void onDeviceFound(BluetoothDevice device) {
        showDebugInfo("New => " + device.getName());
        LogUtils.println("----- device found: " + device.getName());
        adapter.addDevice(device);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_back_arrow :
                // The back arrow goes through the activity's normal back handling.
                getActivity().onBackPressed();
                break;
            case R.id.turn_on_ble_button:
                // Lets the user retry enabling Bluetooth from the "Bluetooth off" layout after
                // declining the prompt.
                askForTurningOnBluetooth();
                break;

        }
    }
}
