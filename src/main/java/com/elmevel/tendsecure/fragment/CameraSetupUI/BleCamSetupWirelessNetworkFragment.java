/*
 * Runs the camera setup step where the user picks the WiFi network the camera should join, using
 * the list of networks the camera reports over BLE. When connected, onResume asks BLEManager for
 * visible networks, and onSucceeded fills the list and preselects the camera's current network.
 * The next button or keyboard action goes through goToNextScreen: secured networks go to the
 * password screen, while open networks are sent to the camera with commandWifi and then go on to
 * firmware login or account access. pageStatus records progress so that a BLE reconnect either
 * resends the WiFi command or refreshes the list.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.adapter.BleWirelessNetworkAdapter;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceVisibleWifiResp;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceWifiResponse;
import com.elmevel.tendsecure.setup.BleModel.VisibleWifiItem;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import java.util.List;

/**
 * Camera setup step where the user picks the WiFi network the camera should join.
 * Secured networks continue to {@link BleCamSetupNetworkPasswordFragment}; open networks are
 * sent to the camera directly and continue to {@link BleCamSetupAccountAccessFragment} when not
 * logged in, or to the final setup screens when logged in.
 */
public class BleCamSetupWirelessNetworkFragment extends BleCamSetupBaseFragment
        implements AdapterView.OnItemClickListener, BleCamConnectionListener, BLEManager.CommandVisibleWifiListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

    /**
     * Tag of the connecting progress dialog; showConnectingProgress and dismissConnectingProgress
     * both look the dialog up by this tag, so they must share it.
     */
    private static final String PASSWORD_PROGRESS_FRAGMENT = "passProgressFrag";
    /**
     * Protocol value sent to the camera with an empty password when the chosen network is not
     * secured.
     */
    private static final String SECURITY_PROTOCOL_NONE = "NONE";

    /**
     * Compared with the selected item's protocol to show the encryption mode choice and to add the
     * WEP flags for the password screen.
     */
    private static final String SECURITY_PROTOCOL_WEP = "WEP";
    private BleWirelessNetworkAdapter mListAdapter;


    private TextView mSearchStatus;
    private ImageView mSpinnerImageView;
    private TextView mSSIDTextView;
    private TextView mValidationText;
    private CheckBox mOpenEncryptCheckBox;
    private CheckBox mSharedEncryptCheckBox;
    private RelativeLayout mEncryptModeLayout;

    /**
     * Read only by onDeviceConnectionChanged, to decide what to resume after the BLE link comes
     * back.
     */
    private PageStatus pageStatus = PageStatus.IDLE;
    /**
     * Stays null until a list row is tapped or the camera's current network is found;
     * goToNextScreen shows an error while it is null.
     */
    private VisibleWifiItem mSelectedWifiItem;

    // Proceed to the next screen when the keyboard's "done" action is used on the SSID field
    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                goToNextScreen();
                handled = true;
            }
            // Returning false for other actions leaves them to the default editor handling.
            return handled;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_wireless_network, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView backArrowView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backArrowView.setOnClickListener(this);

        // SSID
        mSSIDTextView = (TextView) view.findViewById(R.id.camera_ssid_edit_text);
        mSSIDTextView.setOnEditorActionListener(mEditTextActionListener);


        mOpenEncryptCheckBox = (CheckBox) view.findViewById(R.id.open_encryption_check_box);
        mOpenEncryptCheckBox.setOnCheckedChangeListener(this);


        mSharedEncryptCheckBox = (CheckBox) view.findViewById(R.id.shared_encryption_check_box);
        mSharedEncryptCheckBox.setOnCheckedChangeListener(this);

        // Search status
        mSpinnerImageView = (ImageView) view.findViewById(R.id.refresh_image_view);
        mSpinnerImageView.setOnClickListener(this);
        mSearchStatus = (TextView) view.findViewById(R.id.onboard_wireless_search_status);

        // List of WiFi
        mListAdapter = new BleWirelessNetworkAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.onboard_wireless_network_list);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(this);

        // Cannot find your network?
        TextView cannotFindNetwork = (TextView) view.findViewById(R.id.cannot_find_network_Text_view);
        cannotFindNetwork.setOnClickListener(this);

        // Manual Setup
        TextView manualSetupView = (TextView) view.findViewById(R.id.manual_setup_text_view);
        manualSetupView.setOnClickListener(this);

        // Next button
        Button nextButton = (Button) view.findViewById(R.id.camera_setup_next_button);
        nextButton.setOnClickListener(this);

        // Made visible only for WEP networks; isWifiModeCorrect reads this visibility to decide
        // whether an open or shared choice is required.
        mEncryptModeLayout = (RelativeLayout) view.findViewById(R.id.encryption_mode_container);

        // Validation error message
        mValidationText = (TextView) view.findViewById(R.id.validation_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any error left from an earlier visit before a new list is fetched.
        mValidationText.setVisibility(View.GONE);

        // Without a BLE connection no request is sent; onDeviceConnectionChanged starts the
        // refresh once STATE_CONNECTED arrives.
        if (BLEManager.getInstance().isConnectToDevice()) {
            refreshVisibleWifiList();
        }

        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingSelectWifiNetwork);
    }

    /**
     * Starts the spinner, empties the list and sets GETTING_LIST before requesting; the answer
     * comes back to this fragment's onSucceeded or onFailed.
     */
    private void refreshVisibleWifiList() {
        // Start search WiFi list animation and text
        Animation rotateAnimaiton = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        mSpinnerImageView.startAnimation(rotateAnimaiton);
        updateSearchStatusWithAnimationAndText(R.string.onboard_wireless_network_list_title_looking);

        // Clear old data
        mListAdapter.clearItems();

        // Get WiFi list
        pageStatus = PageStatus.GETTING_LIST;
        BLEManager.getInstance().commandVisibleWifi(this);
    }

    private void stopRetrieveWifiListAction() {
        // Stop visible Wifi list spinner
        mSpinnerImageView.clearAnimation();
        updateSearchStatusWithAnimationAndText(R.string.onboard_wireless_network_list_title);
    }

    /**
     * Fades the label to transparent, swaps the text in the end action and fades back in, so the
     * text never changes while visible.
     */
    private void updateSearchStatusWithAnimationAndText(final int stringResource) {
        mSearchStatus.animate()
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mSearchStatus.setText(stringResource);
                        mSearchStatus.animate().alpha(1);
                    }
                });
    }

    private void showHelpPopUp() {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wireless_net_help, null);

        // Build the dialog
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help_txt)
                .setView(dialogLayout)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok_txt), null).show();
    }

    /**
     * DONE is set before leaving so a later reconnect does not refresh the list here; only
     * deviceTypeId is forwarded.
     */
    private void showManualFrag() {
        pageStatus = PageStatus.DONE;
        // Move on to the manual setup fragment
        Fragment fragment = new BleCamSetupManualWirelessSetupFragment();
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("deviceTypeId",
                    getArguments().getInt("deviceTypeId"));
            fragment.setArguments(bundle);
        }
        String tag = "wirelessManualSetup";
        moveToFragment(fragment, tag);
    }

    /**
     * A missing selection or an empty SSID shows an error. A secured network goes to the password
     * page. An open network is commanded only while connected to the camera, otherwise nothing
     * happens.
     */
    private void goToNextScreen() {
        if (mSelectedWifiItem == null) {
            showValidation(R.string.error_choose_a_network);
        } else {
            if (isValidInput(mSelectedWifiItem.getSsid())) {
                if (mSelectedWifiItem.getSecure()) {
                    // Marking DONE keeps a reconnect callback from reloading the list behind the
                    // password screen.
                    pageStatus = PageStatus.DONE;
                    gotoPasswordEditPage();
                } else if (isConnectedToCam()) {
                    connectFreeWifiThenProceed();
                }
            }
        }
    }

    /**
     * Returns false and shows the empty-SSID error when Utils.isEmpty reports the SSID as empty;
     * otherwise returns true with no message.
     */
    public boolean isValidInput(String ssid) {
        boolean valid = true;
        if (Utils.isEmpty(ssid)) {
            showValidation(R.string.error_ssid_empty);
            valid = false;
        }
        return valid;
    }

    /**
     * Builds the password screen's arguments from the selected item: SSID, security protocol,
     * deviceTypeId when present, and for WEP the mode flags.
     */
    private void gotoPasswordEditPage() {
        //check whether the open or shared encryption is selected
        //check only if encryption is level is WEP
        if (!isWifiModeCorrect()) {
            showValidation(R.string.error_select_encryption_mode);
            return;
        }

        // The navigation is going ahead, so any earlier validation message is hidden.
        mValidationText.setVisibility(View.GONE);

        Utils.hideKeyboard(getActivity(), mSSIDTextView);
        Bundle bundle = new Bundle();
        bundle.putString(BleCameraSetupActivity.SSID_NAME, mSelectedWifiItem.getSsid());
        bundle.putString(BleCameraSetupActivity.SECURITY_PROTOCOL, mSelectedWifiItem.getSecurityProtocol());
        if (getArguments() != null) {
            // Device Type ID
            bundle.putInt("deviceTypeId",
                    getArguments().getInt("deviceTypeId"));
        }
        if (SECURITY_PROTOCOL_WEP.equals(mSelectedWifiItem.getSecurityProtocol())) {
            bundle.putBoolean(BleCameraSetupActivity.WEP_MODE, true);
            // Since isWifiModeCorrect has passed, exactly one box is checked here: true means open
            // authentication, false means the shared box was chosen.
            bundle.putBoolean(BleCameraSetupActivity.WEP_OPEN, mOpenEncryptCheckBox.isChecked());
        }

        Fragment fragment = new BleCamSetupNetworkPasswordFragment();
        fragment.setArguments(bundle);
        String tag = "wirelessPassword";
        moveToFragment(fragment, tag);
    }

    /**
     * Returns true when the WEP layout is hidden, or when it is shown and at least one box is
     * checked; for example, a WEP network with neither box checked gives false.
     */
    private boolean isWifiModeCorrect() {
        boolean isWepProtocol = (mEncryptModeLayout.getVisibility() == View.VISIBLE);
        boolean isWepSelected = mOpenEncryptCheckBox.isChecked() || mSharedEncryptCheckBox.isChecked();

        return !isWepProtocol || isWepSelected;
    }

    /**
     * called if network selected do not have password
     */
    private void connectFreeWifiThenProceed() {
        // The dialog stays up through a following firmware login and is dismissed only when that
        // login ends or the WiFi command fails.
        showConnectingProgress();
        // COMMANDING lets onDeviceConnectionChanged send this command again if the link drops and
        // reconnects mid-request.
        pageStatus = PageStatus.COMMANDING;
        String ssid = mSelectedWifiItem.getSsid();
        String password = "";
        String securityProtocol = SECURITY_PROTOCOL_NONE;
        showDebugInfo("Connect Wifi => " + ssid);
        BLEManager.getInstance().commandWifi(ssid, password, securityProtocol, new BLEManager.CommandWifiListener() {
            @Override
            public void onSucceeded(SetupDeviceWifiResponse resp) {
                // BLE callbacks can arrive after the fragment is detached; touching views or
                // navigating then is skipped.
                if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                    return;
                }
                showDebugInfo("Connect Wifi <= Success");
                // A logged-in user gets a firmware login with the stored account; otherwise the
                // flow goes to the account access screen.
                if (AuthenticationManager.getInstance().isLoggedIn()) {
                    doFirmwareLogin();
                } else {
                    onCmdWifiSuccessWithoutAccount();
                }
            }

            @Override
            public void onFailed(ErrorResponse err) {
                if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                    return;
                }
                // On failure the error text goes only to the debug output, and SELECTING lets a
                // reconnect refresh the list again.
                dismissConnectingProgress();
                String firstErrorMessage = BLEManager.getInstance().getFirstErrorMessage(getActivity(), err);
                showDebugInfo("Connect Wifi <= Failure");
                showDebugInfo("   <Message> " + firstErrorMessage);
                pageStatus = PageStatus.SELECTING;
            }
        });
    }

    /**
     * Sends the stored account username and password to the camera. Success dismisses the dialog,
     * sets DONE and picks the final screen; failure resets to IDLE and shows the camera's first
     * error message.
     */
    private void doFirmwareLogin() {
        String username = RenrizaAccountManager.getInstance().getUsername();
        String password = RenrizaAccountManager.getInstance().getPassword();
        BLEManager.getInstance().commandLogin(username, password, new BLEManager.CommandLoginListener() {
            @Override
            public void onSucceeded(Object loginResponse) {
                if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                    return;
                }
                dismissConnectingProgress();
                pageStatus = PageStatus.DONE;
                onCmdWifiSuccessWithAccount();
            }

            @Override
            public void onFailed(ErrorResponse errorResponse) {
                if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                    return;
                }
                dismissConnectingProgress();
                pageStatus = PageStatus.IDLE;
                // Errors while extracting or showing the message are printed instead of
                // propagating out of the callback.
                try {
                    String errorMsg = BLEManager.getInstance().getFirstErrorMessage(getActivity(), errorResponse);
                    showValidation(errorMsg);
                    showDebugInfo("Login <= Failure\n   <Message> " + errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the setup-in-progress flag, then by device type: flip-switch cameras go to the
     * switch-down screen, the indoor2 type to camera position tips, and all others to the
     * completion screen; the full argument bundle is forwarded.
     */
    private void onCmdWifiSuccessWithAccount() {
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);

        // Move on to the next setup screen depending on the device type
        Bundle args = getArguments();
        if (hasFlipSwitch()) {
            Fragment fragment = new BleCamSetupSwitchDownFragment();
            if (args != null) fragment.setArguments(args);
            moveToFragment(fragment, "switchDown");
        } else if (args != null && args.getInt("deviceTypeId") == R.string.device_type_lynx_indoor2) {
            Fragment fragment = new CameraPositionTipsFragment();
            if (getArguments() != null) fragment.setArguments(args);
            moveToFragment(fragment, "camPosition");
        } else {
            Fragment fragment = new BleCamSetupCompleteFragment();
            if (getArguments() != null) fragment.setArguments(args);
            moveToFragment(fragment, "complete");
        }
    }

    /**
     * True only when arguments exist and deviceTypeId equals the minion or stuart camera resource
     * id; with no arguments the default is false.
     */
    private boolean hasFlipSwitch() {
        Bundle args = getArguments();
        int deviceTypeId;
        if (args != null) {
            deviceTypeId = args.getInt("deviceTypeId");

            if (deviceTypeId == R.string.device_type_minion_cam || deviceTypeId == R.string.device_type_stuart_cam)
                return true;
        }
        // Default return
        return false;
    }

    /**
     * Used when no account is logged in: closes the dialog, marks DONE and opens account access
     * with only deviceTypeId.
     */
    private void onCmdWifiSuccessWithoutAccount() {
        dismissConnectingProgress();
        pageStatus = PageStatus.DONE;
        Fragment fragment = new BleCamSetupAccountAccessFragment();
        if (getArguments() != null) {
            LogUtils.println("----- onCmdWifiSuccessWithoutAccount");
            Bundle bundle = new Bundle();
            bundle.putInt("deviceTypeId",
                    getArguments().getInt("deviceTypeId"));
            fragment.setArguments(bundle);
        }
        String tag = "accountAccess";
        moveToFragment(fragment, tag);
    }

    /**
     * Any dialog still registered under the same tag is removed in the same transaction, so only
     * one progress dialog is shown; the transaction is added to the back stack.
     */
    private void showConnectingProgress() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new BleCamSetupPasswordDialogProgressFrag();

        // Camera Type
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("deviceTypeId",
                    getArguments().getInt("deviceTypeId"));
            newFragment.setArguments(bundle);
        }
        newFragment.show(ft, PASSWORD_PROGRESS_FRAGMENT);
    }

    /**
     * Does nothing when no dialog with the tag exists, so it may be called on any outcome.
     */
    private void dismissConnectingProgress() {
        DialogFragment df = (DialogFragment) getFragmentManager()
                .findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
        if (df != null) {
            df.dismiss();
        }
    }

    /**
     * Selects the first item whose SSID equals the camera's current SSID and updates the WEP
     * layout; if none matches, the previous selection stays.
     */
    private void findCurrenWifi(List<VisibleWifiItem> wifiModels, String currentSsid) {
        for (VisibleWifiItem wifiModel : wifiModels) {
            if (wifiModel.getSsid().equals(currentSsid)) {
                setSelectedWifiItem(wifiModel);
                handleEncryptionModeLayoutVisibility(wifiModel);
                break;
            }
        }
    }

    /**
     * Keeps the SSID field in step with the selection, which is what the user sees as the chosen
     * network.
     */
    private void setSelectedWifiItem(VisibleWifiItem wifiModel) {
        mSelectedWifiItem = wifiModel;
        mSSIDTextView.setText(mSelectedWifiItem.getSsid());
        showDebugInfo("Select => " + wifiModel.getSsid());
    }

    private void handleEncryptionModeLayoutVisibility(VisibleWifiItem wifiModel) {
        if (SECURITY_PROTOCOL_WEP.equals(wifiModel.getSecurityProtocol())) {
            mEncryptModeLayout.setVisibility(View.VISIBLE);
        } else {
            mEncryptModeLayout.setVisibility(View.GONE);
        }
    }

    public void showValidation(int resId) {
        String errorMsg = getString(resId);
        showValidation(errorMsg);
    }

    /**
     * The null check skips the message when the view has not been created yet.
     */
    public void showValidation(String errorMsg) {
        if (mValidationText != null) {
            mValidationText.setText(errorMsg);
            mValidationText.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////////////
    // OnItemClickListener
    ///////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Set edit text
        VisibleWifiItem wifiModel = mListAdapter.getItem(position);
        // Tapping a row replaces any preselected current network.
        setSelectedWifiItem(wifiModel);

        // Show or hide encryption mode area
        handleEncryptionModeLayoutVisibility(mSelectedWifiItem);
    }


    ///////////////////////////////////
    // BleCamConnectionListener
    ///////////////////////////////////

    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        // On connect, the reconnect dialog closes and COMMANDING resends the open-network command,
        // while other states except DONE reload the list. On disconnect a reconnecting dialog is
        // shown until the link returns.
        if (Utils.isActivityAlive(getActivity()) && isAdded()) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                dismissProgressDialog();
                if (pageStatus == PageStatus.COMMANDING) {
                    connectFreeWifiThenProceed();
                } else if (pageStatus != PageStatus.DONE) {
                    refreshVisibleWifiList();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                showProgressDialog(R.string.ble_device_reconnecting);
            }
        }
    }

    /**
     * Make sure reconnecting is active
     *
     * @return whether auto reconnect the camera when being disconnected
     */
    @Override
    public boolean isNeedReconnect() {
        // Always true, so BLEManager reconnects to the camera after a drop while this screen is
        // listening.
        return true;
    }

    ///////////////////////////////////
    // BLEManager.CommandVisibleWifiListener
    ///////////////////////////////////

    @Override
    public void onSucceeded(SetupDeviceVisibleWifiResp result) {
        // SELECTING is set so a reconnect reloads the list instead of repeating a command.
        if (Utils.isActivityAlive(getActivity()) && isAdded()) {
            stopRetrieveWifiListAction();
            mValidationText.setVisibility(View.GONE);
            pageStatus = PageStatus.SELECTING;

            // Check current network select it
            String currentSsid = result.getCurrent();
            List<VisibleWifiItem> wifiModels = result.getList();
            // Preselection runs before the adapter is filled, so the SSID field shows the camera's
            // current network as soon as the list appears.
            findCurrenWifi(wifiModels, currentSsid);

            // Set visible items
            mListAdapter.setVisibleWifiItems(result.getList());

            showDebugInfo("Wifi List <= Success");
            for (VisibleWifiItem wifiModel : wifiModels) {
                String debugMessage = String.format("   <Wifi> %1$s; isSecure: %2$s", wifiModel.getSsid(), wifiModel.getSecure());
                showDebugInfo(debugMessage);
            }
        }
    }

    @Override
    public void onFailed(ErrorResponse err) {
        // Failures while reading or showing the error are printed rather than thrown.
        try {
            if (Utils.isActivityAlive(getActivity()) && isAdded()) {
                // IDLE lets a later reconnect fetch the list again.
                pageStatus = PageStatus.IDLE;
                stopRetrieveWifiListAction();
                String firstErrorMessage = BLEManager.getInstance().getFirstErrorMessage(getActivity(), err);
                showValidation(firstErrorMessage);
                showDebugInfo("Wifi List <= Failure\n   <Message> " + firstErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////
    // OnCheckedChangeListener
    ///////////////////////////////////

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a newly checked box clears the other, so the two act as exclusive choices.
        // Unchecking fires this with false and does nothing, so there is no loop, and both may end
        // up unchecked, which isWifiModeCorrect rejects.
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.open_encryption_check_box:
                    mSharedEncryptCheckBox.setChecked(false);
                    break;
                case R.id.shared_encryption_check_box:
                    mOpenEncryptCheckBox.setChecked(false);
                    break;
            }
        }
    }

    ///////////////////////////////////
    // OnClickListener
    ///////////////////////////////////

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_back_arrow:
                getActivity().onBackPressed();
                break;
            case R.id.camera_setup_next_button:
                goToNextScreen();
                break;
            case R.id.refresh_image_view:
                refreshVisibleWifiList();
                break;
            case R.id.cannot_find_network_Text_view:
                showHelpPopUp();
                break;
            case R.id.manual_setup_text_view:
                showManualFrag();
                break;
        }
    }

    /**
     * Progress of this screen, used by onDeviceConnectionChanged: COMMANDING resends the WiFi
     * command, DONE ignores reconnects, and the other states refresh the list.
     */
    private enum PageStatus {
        IDLE,
        GETTING_LIST,
        SELECTING,
        COMMANDING,
        DONE
    }
}
