/*
 * Logs an existing user in for camera setup in two stages. The username and password are checked
 * locally, internet access is confirmed, and the credentials are sent to the account server
 * through AuthenticationManager. On server success the server session is logged out and the same
 * credentials go to the camera through BLEManager.commandLogin. pageStatus moves IDLE → CHECKING →
 * COMMANDING → DONE, and a Bluetooth reconnect while COMMANDING resends the camera login. After
 * camera success the account is saved and the next setup fragment is chosen from the
 * "deviceTypeId" argument. Each server login outcome is sent to Amplitude with its duration.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.elmevel.tendsecure.adapter.BleAccountContainerPagerAdapter;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.util.InternetConnHelper;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the server login, the camera command, the Bluetooth
 * connection, back presses, the password checkbox, text edits and clicks, so every callback below
 * runs against the same fields.
 */
public class BleCamSetupExistingUserLoginFragment extends BleCamSetupBaseFragment implements
        AuthenticationManager.OnLoginFinishedListener,
        BleAccountContainerPagerAdapter.ItemNavigationSetter, BleCamConnectionListener, BLEManager.CommandLoginListener,
        CompoundButton.OnCheckedChangeListener, FragmentOnBackPressedListener, TextWatcher, View.OnClickListener {
    private TendNamedNobelEditText mUserNameEditText;
    private EditText mPasswordEditText;
    private TextView mValidationText;
    private Button continueButton;
    /**
     * onDeviceConnectionChanged reads this to decide whether to resend the camera login, so it
     * must be COMMANDING only between server success and the camera's answer.
     */
    private PageStatus pageStatus = PageStatus.IDLE;
    /**
     * Kept from postUsernameAndPassword so that the camera command, and any resend after a
     * reconnect, uses the credentials the server accepted.
     */
    private String mUsername;
    private String mPassword;
    /**
     * Set just before the server login; each login callback subtracts it to get a duration in
     * seconds (for example 2500 ms gives 2.5) and then resets it to 0.
     */
    private long loginStartTime = 0;

    private BleAccountContainerPagerAdapter.OnItemNavigationListener mOnItemNavigationListener;

    private enum PageStatus {
        IDLE,
        CHECKING,
        COMMANDING,
        DONE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_existing_user_login, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserNameEditText = (TendNamedNobelEditText)view.findViewById(R.id.username_field);
        mUserNameEditText.getEditText().addTextChangedListener(this);

        mPasswordEditText = (EditText)view.findViewById(R.id.password_edit);
        mPasswordEditText.addTextChangedListener(this);
        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);

        CheckBox passwordVisibilityCheckBox = (CheckBox)view.findViewById(R.id.password_visibility_checkbox);
        passwordVisibilityCheckBox.setOnCheckedChangeListener(this);

        mValidationText = (TextView) view.findViewById(R.id.validation_text);

        continueButton = (Button) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingSetupLogin);
    }

    /**
     * Pressing Done on the password keyboard starts the same login as Continue; for any other
     * action it returns false so the default editor handling still runs.
     */
    private TextView.OnEditorActionListener mEditTextActionListener = (v, actionId, event) -> {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handled = true;
            doLogin();
        }
        return handled;
    };

    /**
     * Asks the pager to navigate and passes this class so the pager knows the source page; without
     * a listener the call does nothing.
     */
    public void showSignUpFrag() {
        if (mOnItemNavigationListener != null) {
            mOnItemNavigationListener.onItemNavigation(getClass());
        }
    }

    /**
     * Continue is disabled only after local validation passes, so a local error leaves it usable.
     * It is enabled again on ping failure or in the login callbacks. The ping-failure branch
     * touches views only while the activity is alive, because the ping answers asynchronously.
     */
    public void doLogin() {
        final String un = mUserNameEditText.getText().trim();
        final String pw = mPasswordEditText.getText().toString().trim();
        if (hasValidInput(un, pw)) {
            continueButton.setEnabled(false);
            InternetConnHelper.pingInternetService(getActivity(), new InternetConnHelper.OnInternetPingListener() {
                @Override
                public void onInternetPingSucceeded() {
                    postUsernameAndPassword(un, pw);
                }

                @Override
                public void onInternetPingFailed() {
                    if(Utils.isActivityAlive(getActivity())) {
                        Utils.hideProgress(getFragmentManager());
                        showValidation(R.string.error_server_connection_lost);
                        continueButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Only the first failing check shows a message: an empty username is reported before the
     * password is checked with Utils.isValidPassword.
     */
    public boolean hasValidInput(String username, String password) {
        boolean isValid = false;
        if(Utils.isEmpty(username)) {
            showValidation(R.string.error_username_empty);
        }
        else if(!Utils.isValidPassword(password)) {
            showValidation(R.string.error_password_length);
        }
        else {
            isValid = true;
        }
        return isValid;
    }

    public void showValidation(int resId) {
        showValidation(getString(resId));
    }

    public void showValidation(String errorMsg) {
        mValidationText.setText((errorMsg));
        mValidationText.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the credentials for later stages and starts the timer. The progress dialog shown here
     * stays up through the whole server and camera exchange until onLoginFailed, onSucceeded or
     * onFailed dismisses it.
     */
    public void postUsernameAndPassword(String username, String password) {
        hideKeyboard();
        pageStatus = PageStatus.CHECKING;
        showProgressDialog(R.string.dialog_please_wait);
        String domainName = BleCamSetupAccountContainerFragment.camServerDomail;
        mUsername = username;
        mPassword = password;

        loginStartTime = System.currentTimeMillis();

        AuthenticationManager.getInstance().login(domainName, username, password, this);
    }

    private void hideKeyboard() {
        Utils.hideKeyboard(getActivity(), mUserNameEditText);
    }

    /**
     * deviceTypeId holds a string resource id, and getInt returns 0 when the key is absent, so a
     * missing id falls through to the complete screen. Flip-switch models go to the switch-down
     * screen, the lynx indoor2 type goes to the position tips, and any other type goes to the
     * complete screen. The arguments are forwarded when present.
     */
    private void goToNextScreen() {
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        Bundle args = getArguments();
        if (hasFlipSwitch()) {
            Fragment f = new BleCamSetupSwitchDownFragment();
            if (args != null){
                f.setArguments(args);
            }
            moveToFragment(f, "switchDown");
        } else if (args != null && args.getInt("deviceTypeId")
                == R.string.device_type_lynx_indoor2) {
            Fragment f = new CameraPositionTipsFragment();
            if (getArguments() != null) {
                f.setArguments(args);
            }
            moveToFragment(f, "camPosition");
        } else {
            Fragment f = new BleCamSetupCompleteFragment();
            if (getArguments() != null) {
                f.setArguments(args);
            }
            moveToFragment(f, "complete");
        }
    }

    /**
     * Returns true only for the minion and stuart camera type ids, and false when there are no
     * arguments.
     */
    private boolean hasFlipSwitch() {
        Bundle args = getArguments();
        if (args != null) {
            int deviceTypeId = args.getInt("deviceTypeId");
            return deviceTypeId == R.string.device_type_minion_cam || deviceTypeId == R.string.device_type_stuart_cam;
        }
        return false;
    }

    @Override
    public void onLoginSucceeded() {
        pageStatus = PageStatus.COMMANDING;
        continueButton.setEnabled(true);

        // Analytics are tagged with the user id and sent only for a non-blank username.
        if (mUsername != null && mUsername.trim().length() > 0) {
            Amplitude.getInstance().setUserId(mUsername);

            JSONObject jsonObject = new JSONObject();
            long duration = System.currentTimeMillis() - loginStartTime;
            loginStartTime = 0;
            try {
                jsonObject.putOpt(Keys.amplitudeAuthLoginResultKey, Keys.amplitudeResultSuccess);
                jsonObject.putOpt(Keys.amplitudeLoginTimeDurationKey, duration / 1000.0f);
                jsonObject.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromCamOnboarding);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, jsonObject);
        }

        // The server session is logged out before the camera is commanded; the camera receives the
        // raw username and password, not a server token.
        AuthenticationManager.getInstance().logout();

        BLEManager.getInstance().commandLogin(mUsername, mPassword, this);
    }

    /**
     * A server rejection returns to IDLE and re-enables Continue so the user can correct the input
     * and try again.
     */
    @Override
    public void onLoginFailed(int errorCode) {
        dismissProgressDialog();
        pageStatus = PageStatus.IDLE;
        continueButton.setEnabled(true);

        String errorMessage;

        // Codes 502 and 524 share the invalid-credential message, -1 gets the default message, and
        // any other code is formatted into error_login (for example 401 gives the text with
        // "401").
        if (errorCode == 502 || errorCode == 524) {
            showValidation(R.string.error_login_invalid_credential);
        } else if (errorCode == -1) {
            errorMessage = getString(R.string.error_login_default);
            showValidation(errorMessage);
        } else {
            errorMessage = String.format(getString(R.string.error_login), String.valueOf(errorCode));
            showValidation(errorMessage);
        }

        if (mUsername != null && mUsername.trim().length() > 0) {

            JSONObject jsonObject = new JSONObject();
            long duration = System.currentTimeMillis() - loginStartTime;
            loginStartTime = 0;
            try {
                jsonObject.putOpt(Keys.amplitudeAuthLoginResultKey, Keys.amplitudeResultFailed);
                // A -1 code is logged with the default reason text; other codes are logged as
                // their number in string form.
                if (errorCode == -1) {
                    jsonObject.putOpt(Keys.amplitudeAuthLoginFailedReason, Keys.amplitudeDefaultText);
                } else {
                    jsonObject.putOpt(Keys.amplitudeAuthLoginFailedReason, errorCode + "");
                }
                jsonObject.putOpt(Keys.amplitudeLoginTimeDurationKey, duration / 1000.0f);
                jsonObject.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromCamOnboarding);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, jsonObject);
        }
    }

    @Override
    public void setOnItemNavigationListener(BleAccountContainerPagerAdapter.OnItemNavigationListener listener) {
        mOnItemNavigationListener = listener;
    }

    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        // Connection changes during CHECKING, IDLE or DONE are ignored; only a camera command
        // still waiting for its answer is resent.
        if(newState == BluetoothProfile.STATE_CONNECTED && pageStatus == PageStatus.COMMANDING) {
            BLEManager.getInstance().commandLogin(mUsername, mPassword, this);
        }
    }

    /**
     * Always asks the connection logic to reconnect, whatever the page state.
     */
    @Override
    public boolean isNeedReconnect() {
        return true;
    }

    @Override
    public void onSucceeded(Object response) {
        dismissProgressDialog();
        pageStatus = PageStatus.DONE;

        SharedPrefsHelper.setSaveAccountFromOnboard(getActivity(), true);

        RenrizaAccountManager.getInstance().saveAccount(mUsername, "");
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        goToNextScreen();
    }

    @Override
    public void onFailed(ErrorResponse error) {
        dismissProgressDialog();
        pageStatus = PageStatus.IDLE;
        String errorDescription = BLEManager.getInstance().getFirstErrorMessage(getContext(), error);

        mValidationText.setText(errorDescription);
        mValidationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // HideReturnsTransformationMethod shows the password as plain text;
        // PasswordTransformationMethod masks it again.
        if (isChecked) {
            // show password
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // hide password
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Back goes to the sign-up page through the same navigation as the sign-up button.
     */
    @Override
    public void onBackPressed() {
        showSignUpFrag();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit in either field hides the current error. The null check covers edits before
     * onViewCreated assigns mValidationText, which happens after the text listeners are attached.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mValidationText != null) {
            mValidationText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button:
                doLogin();
                break;
            case R.id.sign_up_button:
                showSignUpFrag();
                break;
        }
    }
}
