/*
 * Collects a Wi-Fi network name, security type and password during camera setup and sends them to
 * the camera over Bluetooth through the BLEManager singleton. The Next button, the keyboard Done
 * action and a reconnection while a command is pending all go through postSSIDToCamera. That
 * method validates the input, shows a progress dialog and calls callSSIDPostAPI, which issues
 * commandWifi with protocol arguments chosen from the selected type. When the Wi-Fi command
 * succeeds, a logged-in user triggers a firmware login before navigating by device type; otherwise
 * the account access page opens. pageStatus records whether a command is in flight so a dropped
 * link can resend it, and failures reset it to IDLE and show the error under the form.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceWifiResponse;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

public class BleCamSetupManualWirelessSetupFragment extends BleCamSetupBaseFragment
        implements BleCamConnectionListener, BLEManager.CommandWifiListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnClickListener {

    /**
     * Tag under which the progress dialog is both shown and looked up, so showConnectingProgress
     * and dismissConnectingProgress must keep using the same value.
     */
    private static final String PASSWORD_PROGRESS_FRAGMENT = "passProgressFrag";
    private EditText mSSIDEditText;
    private EditText mPasswordEditText;
    private TextView mValidationText;
    private TextView mTypeTextView;
    private CheckBox mShowPasswordCheckBox;

    /**
     * Labels shown in the type dialog; these exact strings are also compared in showTypePopUp,
     * hasValidInput and callSSIDPostAPI, so editing one label changes which branch each of those
     * methods takes.
     */
    private CharSequence[] mSecurityProtocolArray = {"WPA-WPA2", "OPEN-NONE", "OPEN WEP", "SHARED WEP"};
    /**
     * IDLE before any command or after a failure, COMMANDING once the Wi-Fi command has been
     * issued, DONE once navigation away has started.
     */
    private enum PageStatus {IDLE, COMMANDING, DONE}

    private PageStatus pageStatus = PageStatus.IDLE;
    /**
     * Stays empty until the type dialog is first opened, which sets it to the first label; while
     * it is empty, hasValidInput rejects the form with error_must_select_type (after the SSID
     * check).
     */
    private String mSelectedSecurityProtocol = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_manual_wireless_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView backTextView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        mSSIDEditText = (EditText) view.findViewById(R.id.ssid_edit_text);
        mSSIDEditText.addTextChangedListener(this);

        mTypeTextView = (TextView) view.findViewById(R.id.type_text_view);
        mTypeTextView.setOnClickListener(this);

        TextView rightArrowView = (TextView) view.findViewById(R.id.right_arrow_view);
        rightArrowView.setOnClickListener(this);

        mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        // The keyboard Done action submits the form the same way the Next button does.
        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);
        // Both fields share this watcher, so typing in either hides any validation message through
        // afterTextChanged.
        mPasswordEditText.addTextChangedListener(this);

        mShowPasswordCheckBox = (CheckBox) view.findViewById(R.id.password_visibility_checkbox);
        mShowPasswordCheckBox.setOnCheckedChangeListener(this);

        Button nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        mValidationText = (TextView) view.findViewById(R.id.validation_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the manual-network analytics event on every resume, not just on the first display.
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingManualNetwork);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard for both fields whenever the page leaves the foreground.
        hideKeyboard();
    }

    /**
     * Pre-checks the current selection in a single-choice dialog; picking an entry stores it,
     * updates the label, toggles the password controls and closes the dialog.
     */
    private void showTypePopUp() {
        // Strings to Show In Dialog with Radio Buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_network_type_txt));

        int i = 0;

        if (!mSelectedSecurityProtocol.isEmpty()) {

            // If the stored value matches no label, the checked index stays 0.
            for (int k = 0; k < mSecurityProtocolArray.length; k++) {
                if (mSelectedSecurityProtocol.equals(mSecurityProtocolArray[k])) {
                    i = k;
                    mTypeTextView.setText(mSelectedSecurityProtocol);
                }
            }

        } else {
            // With nothing chosen yet, the first label becomes the selection as soon as the dialog
            // opens, even if the user then closes it without picking anything, so the password
            // stays required.
            mSelectedSecurityProtocol = (String) mSecurityProtocolArray[0];
            mTypeTextView.setText(mSelectedSecurityProtocol);
        }

        builder.setSingleChoiceItems(
                mSecurityProtocolArray,
                i,
                (dialog, which) -> {
                    mSelectedSecurityProtocol = (String) mSecurityProtocolArray[which];
                    mTypeTextView.setText(mSelectedSecurityProtocol);

                    // Only OPEN-NONE turns the password controls off; every other type turns them
                    // back on.
                    if (mSelectedSecurityProtocol.equals("OPEN-NONE")) {
                        setPassEditTextAndCheckBoxEnable(false);
                    } else {
                        setPassEditTextAndCheckBoxEnable(true);
                    }

                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Enabling restores the black styling; disabling greys the controls out and also clears the
     * password text.
     */
    public void setPassEditTextAndCheckBoxEnable(boolean value) {
        mShowPasswordCheckBox.setEnabled(value);
        mPasswordEditText.setEnabled(value);

        if (value) {
            mShowPasswordCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
            mPasswordEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_rounded_corners_black));
        } else {
            mShowPasswordCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_grey));
            mPasswordEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_rounded_corners_grey));
            mPasswordEditText.setText("");
        }
    }

    /**
     * The SSID is trimmed but the password is sent as typed, spaces included. Invalid input stops
     * here with a visible message; when isConnectedToCam returns false, nothing happens and no
     * message is shown.
     */
    private void postSSIDToCamera() {

        String ssid = mSSIDEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();

        boolean isValid = hasValidInput(ssid, password, mSelectedSecurityProtocol);
        if (isValid) {
            if (isConnectedToCam()) {

                //Hide Keyboard
                hideKeyboard();

                //Show Connecting dialog
                showConnectingProgress();

                //Send wifi info
                callSSIDPostAPI(ssid, password, mSelectedSecurityProtocol);
            }
        }
    }

    /**
     * Checks run in order and only the first failure is shown. A password is required for any type
     * containing WPA and for both WEP types, so only OPEN-NONE may leave it empty; for example,
     * SSID "Home" with type "OPEN WEP" and an empty password yields error_router_password_empty.
     */
    private boolean hasValidInput(String ssid, String password, String type) {
        boolean result = false;
        boolean shouldHavePassword = (type.contains("WPA")
                || type.equals("SHARED WEP")
                || type.equals("OPEN WEP"));

        if (Utils.isEmpty(ssid)) {
            showValidation(R.string.error_ssid_empty);
        } else if (type.isEmpty()) {
            showValidation(R.string.error_must_select_type);
        } else if (shouldHavePassword && password.isEmpty()) {
            showValidation(R.string.error_router_password_empty);
        } else {
            result = true;
        }

        return result;
    }

    private void hideKeyboard() {
        Utils.hideKeyboard(getActivity(), mSSIDEditText);
        Utils.hideKeyboard(getActivity(), mPasswordEditText);
    }

    /**
     * Removes any earlier dialog with the same tag before showing a new one, so a resend after
     * reconnection does not stack two dialogs; only deviceTypeId is forwarded to it.
     */
    private void showConnectingProgress() {
        BleCamSetupPasswordDialogProgressFrag newFragment;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
        if (prev != null) {
            ft.remove(prev);
        }
        // The dialog's transaction goes on the back stack, so pressing back pops it like a page.
        ft.addToBackStack(null);
        newFragment = new BleCamSetupPasswordDialogProgressFrag();

        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
            newFragment.setArguments(bundle);
        }

        newFragment.show(ft, PASSWORD_PROGRESS_FRAGMENT);
    }

    /**
     * Does nothing when no dialog with the tag is present.
     */
    private void dismissConnectingProgress() {
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    private void showValidation(int reId) {
        showValidation(getString(reId));
    }

    private void showValidation(String text) {
        mValidationText.setText(text);
        mValidationText.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the displayed label into the arguments commandWifi expects. OPEN-NONE sends an
     * empty password with the label itself as the type; both WEP labels send "WEP" plus a flag
     * that is true only for OPEN WEP; WPA-WPA2 sends the combined WPA string. The debug message
     * masks the password.
     */
    private void callSSIDPostAPI(String ssid, String password, String type) {
        String msg = String.format("Connect Wifi => %1$s / %2$s / %3$s", ssid, "******", type);
        showDebugInfo(msg);

        // Set before the command goes out, so a disconnect while it is in flight makes
        // onDeviceConnectionChanged resend it after reconnecting.
        pageStatus = PageStatus.COMMANDING;
        if (type.equals("OPEN-NONE")) {
            BLEManager.getInstance().commandWifi(
                    ssid,
                    "",
                    type,
                    this);
        } else if (type.contains("WEP")) {
            boolean isWepOpen = type.equals("OPEN WEP");
            BLEManager.getInstance().commandWifi(
                    ssid,
                    password,
                    "WEP",
                    isWepOpen,
                    this);
        } else if (type.contains("WPA")) {
            BLEManager.getInstance().commandWifi(
                    ssid,
                    password,
                    "WPAPSK/WPA2PSK/WPAPSK-WPA2PSK",
                    this);
        }
    }

    /**
     * Runs after a successful Wi-Fi command for a logged-in user and sends the stored account
     * credentials to the camera. The progress dialog stays open until one of these callbacks
     * dismisses it.
     */
    private void doFirmwareLogin() {
        String email = RenrizaAccountManager.getInstance().getUsername();
        String password = RenrizaAccountManager.getInstance().getPassword();

        BLEManager.getInstance().commandLogin(
                email,
                password,
                new BLEManager.CommandLoginListener() {
                    @Override
                    public void onSucceeded(Object response) {
                        // Callbacks can arrive after the fragment has left its activity; the guard
                        // drops them so that no UI or fragment transaction is touched.
                        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                            return;
                        }
                        dismissConnectingProgress();
                        pageStatus = PageStatus.DONE;
                        onCmdWifiSuccessWithAccount();
                    }

                    @Override
                    public void onFailed(ErrorResponse erroResponse) {
                        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                            return;
                        }
                        dismissConnectingProgress();
                        pageStatus = PageStatus.IDLE;

                        try {
                            String msg = BLEManager.getInstance().getFirstErrorMessage(getActivity(), erroResponse);
                            showValidation(msg);
                            showDebugInfo(String.format("Login <= Failure\n   <Message> %1$s", msg));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clears the in-progress setup flag, then routes as follows: switch-equipped devices go to the
     * switch-down page, lynx indoor 2 goes to the camera position tips, and every other device
     * goes to the completion page. Each target receives the whole original arguments bundle.
     */
    private void onCmdWifiSuccessWithAccount() {
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);

        Bundle bundle = getArguments();

        //if device has switch, move to switch down page
        if (hasFlipSwitch()) {
            BleCamSetupSwitchDownFragment fragment = new BleCamSetupSwitchDownFragment();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            moveToFragment(fragment, "switchDown");
        } else {
            //do not have switch,
            // if lynx indoor 2, go to camera position page

            if (bundle != null && bundle.getInt("deviceTypeId") == R.string.device_type_lynx_indoor2) {
                CameraPositionTipsFragment cameraPositionTipsFragment = new CameraPositionTipsFragment();
                if (getArguments() != null) {
                    cameraPositionTipsFragment.setArguments(bundle);
                }

                moveToFragment(cameraPositionTipsFragment, "camPosition");
            } else {
                //else go to completion page directly
                BleCamSetupCompleteFragment fragment = new BleCamSetupCompleteFragment();
                if (getArguments() != null) {
                    fragment.setArguments(bundle);
                }

                moveToFragment(fragment, "complete");
            }
        }
    }

    /**
     * Returns true only for the minion and stuart device types, and false when there are no
     * arguments; a missing key reads as 0.
     */
    private boolean hasFlipSwitch() {
        boolean hasSwitch = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            int deviceTypeId = bundle.getInt("deviceTypeId");
            if (deviceTypeId == R.string.device_type_minion_cam
                    || deviceTypeId == R.string.device_type_stuart_cam) {
                hasSwitch = true;
            }
        }

        return hasSwitch;
    }

    /**
     * Unlike the logged-in path, this path does not clear the setup flag, and it forwards only
     * deviceTypeId in a fresh bundle.
     */
    private void onCmdWifiSuccessWithoutAccount() {
        dismissConnectingProgress();
        pageStatus = PageStatus.DONE;

        BleCamSetupAccountAccessFragment fragment = new BleCamSetupAccountAccessFragment();
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
            fragment.setArguments(bundle);
        }
        moveToFragment(fragment, "accountAccess");
    }

    /**
     * On reconnect, the reconnecting dialog is dismissed. If a command was in flight, the form is
     * read again and the whole command is resent; this also re-validates the input and shows a new
     * progress dialog.
     */
    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            //device connected
            dismissProgressDialog();

            if (pageStatus == PageStatus.COMMANDING) {
                //if we were commanding, go straight to command after reconnection
                postSSIDToCamera();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            //device disconnected, wait for reconnection
            //and show progress dialog
            showProgressDialog(R.string.ble_device_reconnecting);
        }
    }

    @Override
    public boolean isNeedReconnect() {
        return true;
    }

    @Override
    public void onSucceeded(SetupDeviceWifiResponse conn) {
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        showDebugInfo("Connect Wifi <= Success");

        //check if we already logged in
        if (AuthenticationManager.getInstance().isLoggedIn()) {
            doFirmwareLogin();
        } else {
            //no account login, show account access page
            onCmdWifiSuccessWithoutAccount();
        }
    }

    @Override
    public void onFailed(ErrorResponse erroResponse) {
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        dismissConnectingProgress();
        pageStatus = PageStatus.IDLE;

        // If looking up the error text throws, the exception is only printed, leaving the dialog
        // dismissed and no message shown.
        try {
            String msg = BLEManager.getInstance().getFirstErrorMessage(getActivity(), erroResponse);
            showValidation(msg);
            showDebugInfo(String.format("Connect Wifi <= Failure\n   <Message> %1$s", msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked) {
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // INVISIBLE rather than GONE keeps the message's space in the layout, so the form does not
        // shift.
        mValidationText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                postSSIDToCamera();
                break;
            case R.id.type_text_view:
            case R.id.right_arrow_view:
                showTypePopUp();
                break;
            case R.id.camera_setup_back_arrow:
                // The back arrow defers to the activity's own back handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Only the Done action is consumed; other actions return false so the default editor handling
     * still runs.
     */
    private TextView.OnEditorActionListener mEditTextActionListener = (typedText, actionId, event) -> {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handled = true;
            postSSIDToCamera();
        }
        return handled;
    };
}
