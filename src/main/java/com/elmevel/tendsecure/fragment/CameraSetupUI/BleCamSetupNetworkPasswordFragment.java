/*
 * Takes the Wi-Fi password for an SSID passed in the arguments and sends the SSID, password and
 * security protocol to the camera with BLEManager.commandWifi. When that succeeds and the user is
 * logged in, a second BLE command logs the camera in with the stored account credentials. The page
 * then moves to the switch-down, position-tips or completion page, chosen by deviceTypeId. When
 * the user is not logged in, it moves to the account-access page. A tagged progress dialog
 * fragment stays open from the send until the last command result. pageStatus lets a reconnect
 * resend the Wi-Fi command if the link dropped while that command was pending.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceWifiResponse;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

public class BleCamSetupNetworkPasswordFragment extends BleCamSetupBaseFragment
        implements BleCamConnectionListener, BLEManager.CommandWifiListener,
      CompoundButton.OnCheckedChangeListener, FragmentOnBackPressedListener, TextWatcher,
      View.OnClickListener {

    /**
     * COMMANDING is set when the Wi-Fi command is sent and makes a reconnect resend it. DONE is
     * set after the final success, and IDLE after any failure.
     */
    private enum PageStatus {
        IDLE,
        COMMANDING,
        DONE
    }

    private PageStatus pageStatus = PageStatus.IDLE;
    private EditText mPasswordEditText;
    private TextView mValidationText;

    //  Security Protocol
    private static final String SECURITY_PROTOCOL_WEP = "WEP";


    private String mSSIDName;
    private String mSecurityProtocol;
    private boolean isWepOpen;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read in onCreate, so mSSIDName is ready when onViewCreated puts it in the
        // SSID label.
        getPassedArguments();

    }
    public void getPassedArguments() {
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: null strings and false flags.
        if (args == null) {
            return;
        }
        mSSIDName = args.getString(BleCameraSetupActivity.SSID_NAME);
        mSecurityProtocol = args.getString(BleCameraSetupActivity.SECURITY_PROTOCOL);
        isWepOpen = args.getBoolean(BleCameraSetupActivity.WEP_OPEN);
        // getBoolean returns false for an absent key, so a missing WEP_MODE means the passed
        // protocol is used.
        isWepMode = args.getBoolean(BleCameraSetupActivity.WEP_MODE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_network_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView backText = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backText.setOnClickListener(this);

        TextView ssidText = (TextView) view.findViewById(R.id.camera_setup_ssid);
        ssidText.setText(mSSIDName);

        mPasswordEditText = (EditText) view.findViewById(R.id.camera_setup_wireless_password);
        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);
        mPasswordEditText.addTextChangedListener(this);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.password_visibility_checkbox);
        checkBox.setOnCheckedChangeListener(this);

        TextView cancelText = (TextView) view.findViewById(R.id.network_password_cancel_view);
        cancelText.setOnClickListener(this);

        TextView joinText = (TextView) view.findViewById(R.id.network_password_join_view);
        joinText.setOnClickListener(this);

        mValidationText = (TextView) view.findViewById(R.id.validation_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingEnterPassword);
    }

    private void checkThenSendNetworkPassword() {
        // The password is sent exactly as typed, spaces included; only an empty field is
        // rejected.
        String password = mPasswordEditText.getText().toString();

        // Only an empty field is rejected, so a single space is sent as the password.
        if (password.isEmpty()) {
            mValidationText.setText(getString(R.string.error_router_password_empty));
            mValidationText.setVisibility(View.VISIBLE);
            return;
        }

        // When the camera is not connected, nothing is sent and no message is shown.
        if(isConnectedToCam()) {
          showConnectingProgress();
          Utils.hideKeyboard(getActivity(), mPasswordEditText);
          postCameraSSIDAndPassword(password);
        }

    }
    private boolean isWepMode;
    // password is entered, connect to WiFi AP with the password
    public void postCameraSSIDAndPassword(String password) {
        showDebugInfo("Connect Wifi => " + mSSIDName);
        pageStatus = PageStatus.COMMANDING;

        // When isWepMode is true, the literal "WEP" is sent whatever mSecurityProtocol holds; when
        // it is false, the passed protocol goes through unchanged, even if it is null.
        if(isWepMode == false) {
          BLEManager.getInstance().commandWifi(mSSIDName, password, mSecurityProtocol, this);
        } else {
          BLEManager.getInstance().commandWifi(mSSIDName, password, SECURITY_PROTOCOL_WEP, this);
        }
    }

    /**
     * Runs only after the Wi-Fi command succeeded, with the user logged in. The connecting dialog
     * opened before the Wi-Fi command stays up until this login answers.
     */
    private void doFirmwareLogin() {

        String username = RenrizaAccountManager.getInstance().getUsername();
        String password = RenrizaAccountManager.getInstance().getPassword();

        BLEManager.getInstance().commandLogin(username, password, new BLEManager.CommandLoginListener() {
            @Override
            public void onSucceeded(Object response) {
                // The BLE result can arrive after the fragment has left its activity; in that case
                // all UI work is skipped.
                if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                    return;
                }
                dismissConnectingProgress();
                // DONE is set before navigating, so a later reconnect does not resend the Wi-Fi
                // command.
                pageStatus = PageStatus.DONE;
                onCmdWifiSuccessWithAccount();
            }

            @Override
            public void onFailed(ErrorResponse errorResponse) {
                if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                    return;
                }
                dismissConnectingProgress();
                // IDLE after a login failure: the error is shown and a reconnect will not resend
                // anything.
                pageStatus = PageStatus.IDLE;
                try {
                    String description = BLEManager.getInstance().getFirstErrorMessage(getActivity(), errorResponse);
                    showValidation(description);
                    showDebugInfo("Login <= Failure\n   <Message> " + description);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A single tag identifies the progress dialog, so showConnectingProgress can replace it and
     * dismissConnectingProgress can find it.
     */
    private static final String PASSWORD_PROGRESS_FRAGMENT = "passProgressFrag";
    private void onCmdWifiSuccessWithAccount() {
        // The setup-in-progress flag is cleared only on this logged-in path, not in
        // onCmdWifiSuccessWithoutAccount.
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        // The whole argument bundle is forwarded here, SSID and protocol included, while the
        // not-logged-in path passes on only deviceTypeId.
        Bundle args = getArguments();
        boolean hasFlip = hasFlipSwitch();
        // The flip-switch check comes first. For example, a deviceTypeId equal to
        // device_type_minion_cam goes to switchDown, device_type_lynx_indoor2 goes to camPosition,
        // and any other value goes to complete.
        if(hasFlip) {
            Fragment nextFragment = new BleCamSetupSwitchDownFragment();
            if (args != null) {
                nextFragment.setArguments(args);
            }
            moveToFragment(nextFragment, "switchDown");
        } else if (args != null && args.getInt("deviceTypeId") == R.string.device_type_lynx_indoor2) {
            Fragment nextFragment = new CameraPositionTipsFragment();

            if (getArguments() != null) {
                nextFragment.setArguments(args);
            }
            moveToFragment(nextFragment, "camPosition");
        } else {
            Fragment nextFragment = new BleCamSetupCompleteFragment();

            if (getArguments() != null) {
                nextFragment.setArguments(args);
            }
            moveToFragment(nextFragment, "complete");
        }

    }

    private boolean hasFlipSwitch() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            int deviceType = bundle.getInt("deviceTypeId");
            // Only the two device types named here return true; without arguments the result is
            // false.
            if((deviceType == R.string.device_type_minion_cam) ||
                    (deviceType == R.string.device_type_stuart_cam))
                return true;
            else return false;
        }
        return false;
    }
    /**
     * The not-logged-in branch dismisses the dialog itself, because no login command follows.
     */
    private void onCmdWifiSuccessWithoutAccount() {
        dismissConnectingProgress();
        pageStatus = PageStatus.DONE;

        Fragment nextFragment = new BleCamSetupAccountAccessFragment();
        if (getArguments() != null) {
            LogUtils.println("----- onCmdWifiSuccessWithoutAccount");

            Bundle args = new Bundle();
            args.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
            nextFragment.setArguments(args);
        }
        moveToFragment(nextFragment, "accountAccess");
    }

    private void showConnectingProgress() {
        // Any dialog already shown under the same tag is removed first, so only one is on screen.
        // The transaction goes on the back stack, so the back key closes the dialog.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new BleCamSetupPasswordDialogProgressFrag();
        if (getArguments() != null) {
            Bundle args = new Bundle();
            args.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
            newFragment.setArguments(args);
        }
        newFragment.show(ft, PASSWORD_PROGRESS_FRAGMENT);
    }

    private void dismissConnectingProgress() {
        FragmentManager fm = getFragmentManager();
        // Returns null when no dialog is showing, so calling this twice is harmless.
        DialogFragment frag = (DialogFragment) fm.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
        if (frag != null) {
            frag.dismiss();
        }
    }

    public void showValidation(int id) {
        String errorMsg = getString(id);
        showValidation(errorMsg);
    }

    public void showValidation(String errorMsg) {
        // Does nothing while the view's validation text is not yet set up.
        if(mValidationText != null) {
            mValidationText.setText(errorMsg);
            mValidationText.setVisibility(View.VISIBLE);
        }
    }

    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true;

                checkThenSendNetworkPassword();
            }
            return handled;
        }
    };

  @Override
  public void onDeviceConnectionChanged(int status, int newState) {
    // Connection events are ignored once the activity is gone.
    if(Utils.isActivityAlive(getActivity()) == false) return;

    if (newState == BluetoothGatt.STATE_CONNECTED) {
      dismissProgressDialog();
      // The resend re-reads the field, so the password sent is whatever is typed at reconnect
      // time, and it is validated again.
      if (pageStatus == PageStatus.COMMANDING) {
        // resend the command after reconnecting
        checkThenSendNetworkPassword();
      }

    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
      showProgressDialog(R.string.ble_device_reconnecting);
    }
  }

  @Override
  public boolean isNeedReconnect() {
    return true;
  }

  @Override
    public void onSucceeded(SetupDeviceWifiResponse response) {
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        showDebugInfo("Connect Wifi <= Success");

        // Hides any error left over from an earlier failed attempt.
        mValidationText.setVisibility(View.GONE);
        // Login state picks the next step. When logged in, the progress dialog stays up through
        // doFirmwareLogin; otherwise onCmdWifiSuccessWithoutAccount closes it.
        boolean isLoggedIn = AuthenticationManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            doFirmwareLogin();
        } else {
            onCmdWifiSuccessWithoutAccount();
        }

    }

    @Override
    public void onFailed(ErrorResponse errorResponse) {
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        dismissConnectingProgress();
        // IDLE after a Wi-Fi failure, so a reconnect does not resend a password the camera
        // rejected.
        pageStatus = PageStatus.IDLE;

        try {
            String description = BLEManager.getInstance().getFirstErrorMessage(getActivity(), errorResponse);
            showValidation(description);
            showDebugInfo("Connect Wifi <= Failure\n   <Message> " + description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(getActivity(), mPasswordEditText);
        // Pops one entry off the back stack instead of finishing the activity, so setup returns to
        // the previous page.
        getFragmentManager().popBackStack();
    }

    // for password visibility checkbox
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean b) {
        // Checked shows the password as plain text; HideReturnsTransformationMethod only hides
        // carriage returns.
        if (b) {
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    /**
     * ******************************
     * TextWatcher implementation
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit hides the current error message.
        if(mValidationText != null) {
            mValidationText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow and cancel both run this fragment's onBackPressed.
            case R.id.camera_setup_back_arrow:
            case R.id.network_password_cancel_view:
                onBackPressed();
                break;
            case R.id.network_password_join_view:
                checkThenSendNetworkPassword();
                break;
        }
    }

}
