/*
 * Runs the account sign-up page of camera setup and then logs the camera in over Bluetooth with
 * the new credentials. Every edit re-validates the form. The sign-up button leads through an
 * internet ping to AuthenticationManager.signup, and a successful sign-up sends a BLE login
 * command. A successful login saves the account and opens the next setup page, chosen by device
 * type. pageStatus records the current stage so a Bluetooth reconnect during the login step can
 * resend the command, and mUsername and mPassword carry the credentials from the sign-up step to
 * the BLE step.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.EmailSubscription;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.BleAccountContainerPagerAdapter;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.util.InternetConnHelper;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class BleCamSetupAccountCreationFragment extends BleCamSetupBaseFragment implements AuthenticationManager.OnSignupFinishedListener
        , BleAccountContainerPagerAdapter.ItemNavigationSetter
        , BleCamConnectionListener
        , BLEManager.CommandLoginListener
        , TextWatcher
        , View.OnClickListener{

    /**
     * Only COMMANDING is read, to decide whether a reconnect resends the login. The other states
     * are only written: CHECKING while the sign-up request runs, IDLE after any failure, DONE
     * after the camera login succeeds.
     */
    private enum PageStatus{
        IDLE,
        CHECKING,
        COMMANDING,
        DONE
    }

    /**
     * Null until the container calls setOnItemNavigationListener; while it is null, the login
     * button does nothing.
     */
    private BleAccountContainerPagerAdapter.OnItemNavigationListener mOnItemNavigationListener;
    private TendNamedNobelEditText mEmailEdit;
    private CheckBox mSubscribeCheckBox;
    private TextView mValidationText;
    private EditText mUsernameEdit;
    private EditText mPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private TextView mPrivacyText;
    Button mSignUpButton;
    /**
     * Kept from signUp so both onSignupSucceeded and a later reconnect can resend the same
     * credentials to the camera.
     */
    private String mPassword;
    private String mUsername;
    private PageStatus pageStatus = PageStatus.IDLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_account_creation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each of the four inputs registers this fragment as its TextWatcher, so afterTextChanged
        // re-validates the whole form after an edit to any field.
        mUsernameEdit = (EditText) view.findViewById(R.id.account_username_edit);
        mUsernameEdit.addTextChangedListener(this);

        mEmailEdit = (TendNamedNobelEditText) view.findViewById(R.id.email_field);
        mEmailEdit.setTitle(getString(R.string.email_txt));
        mEmailEdit.getEditText().setHint(R.string.email_txt);
        mEmailEdit.getEditText().addTextChangedListener(this);

        mPasswordEdit = (EditText) view.findViewById(R.id.account_password_edit);
        mPasswordEdit.addTextChangedListener(this);

        mConfirmPasswordEdit = (EditText) view.findViewById(R.id.account_confm_pwd_edit);
        mConfirmPasswordEdit.addTextChangedListener(this);

        mSubscribeCheckBox = (CheckBox) view.findViewById(R.id.subscribe_checkbox);

        mValidationText = (TextView) view.findViewById(R.id.account_validation_text);

        mSignUpButton = (Button) view.findViewById(R.id.account_signup_btn);
        mSignUpButton.setOnClickListener(this);

        Button loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        mPrivacyText = (TextView) view.findViewById(R.id.privacy_policy_text);
        // Without a LinkMovementMethod, the spans that linkifyText adds would not react to taps.
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        linkifyText();
    }

    @Override
    public void onResume() {
        super.onResume();
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingSignupView);
    }

    /**
     * Puts the three link labels into the terms template, renders it as HTML, and then makes each
     * label a link. Linkify builds each URL from the scheme prefix plus the matched label text.
     * The labels are compiled as regular expressions exactly as translated, so any regex
     * metacharacters in them act as pattern syntax.
     */
    private void linkifyText() {
        String msg = getString(R.string.terms_privacy_policy_text);
        String policyLinkText = getString(R.string.privacy_policy);
        String servicesLinkText = getString(R.string.terms_of_services);
        String biometricDataRelease = getString(R.string.biometric_data_release);

        msg = String.format(msg, policyLinkText, servicesLinkText, biometricDataRelease);

        //Create Pattern object
        Pattern policyLinkPattern = Pattern.compile(policyLinkText);
        Pattern servicesLinkPattern = Pattern.compile(servicesLinkText);
        Pattern biometricLinkPattern = Pattern.compile(biometricDataRelease);

        // The text must be set before addLinks, because Linkify scans the TextView's current text.
        mPrivacyText.setText(Html.fromHtml(msg));

        Linkify.addLinks(mPrivacyText, policyLinkPattern, "com.elmevel.tendpolicy://");
        Linkify.addLinks(mPrivacyText, servicesLinkPattern, "com.elmevel.tendpolicy://");
        Linkify.addLinks(mPrivacyText, biometricLinkPattern, "com.elmevel.tendsecure.tendpolicy://");
    }

    private void gotoLoginPage() {
        if (mOnItemNavigationListener != null)
            mOnItemNavigationListener.onItemNavigation(getClass());
    }

    /**
     * The button is disabled once input is valid and stays disabled until the ping fails or the
     * sign-up responds. Invalid input only shows the error message and leaves the button as it
     * was.
     */
    public void doSignUp() {

        // The username is sent as typed, while password, email and confirmation are trimmed first.
        final String username = mUsernameEdit.getText().toString();
        final String password = mPasswordEdit.getText().toString().trim();
        final String email = mEmailEdit.getText().trim();
        String confirmPasTxt = mConfirmPasswordEdit.getText().toString().trim();

        final boolean isSubscribe = mSubscribeCheckBox.isChecked();

        if (hasValidInput(username, password, email, confirmPasTxt)) {
            mSignUpButton.setEnabled(false);

            InternetConnHelper.pingInternetService(getActivity(), new InternetConnHelper.OnInternetPingListener() {
                @Override
                public void onInternetPingSucceeded() {
                    signUp(username, password, email, isSubscribe);
                }

                @Override
                public void onInternetPingFailed() {
                    // The ping result can arrive after the activity has gone; UI updates are
                    // skipped in that case.
                    if (Utils.isActivityAlive(getActivity())) {
                        Utils.hideProgress(getFragmentManager());

                        showValidation(R.string.error_server_connection_lost);
                        mSignUpButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Utils.checkSignUpData returns 0 for valid input and otherwise a string resource id. That
     * message is shown right away as a side effect, so this check is not silent.
     */
    private boolean hasValidInput(String username, String password, String email, String confirmPass) {
        boolean isValid;

        int errorResId = Utils.checkSignUpData(username, password, email, confirmPass);

        if (errorResId == 0){
            isValid = true;
        }
        else {
            showValidation(errorResId);
            isValid = false;
        }
        return isValid;
    }

    public void showValidation(int resId) {
        mValidationText.setText(getString(resId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    /**
     * The progress dialog opened here stays up through both the network sign-up and the BLE login.
     * It closes only in onSignupFailed, onSucceeded or onFailed.
     */
    public void signUp(String username, String password, String email, boolean isSubscribe) {

        hideKeyboard();
        pageStatus = PageStatus.CHECKING;
        showProgressDialog(R.string.dialog_please_wait);

        // The server comes from a static field on the container fragment, so it must be set before
        // sign-up starts.
        String restApiServer = BleCamSetupAccountContainerFragment.camServerDomail;
        mUsername = username;
        mPassword = password;

        Properties properties = generateSubscriptionParams(isSubscribe);

        AuthenticationManager.getInstance().signup(restApiServer, username, password, email, properties, this);
    }

    /**
     * Always sends exactly one list, named "basic", whose subscribed flag mirrors the checkbox. An
     * unchecked box still sends the entry, with subscribed set to false.
     */
    private Properties generateSubscriptionParams(boolean isSubscribe){
        List<EmailSubscription> emailLists = new ArrayList<>();
        EmailSubscription subscriptionItem = new EmailSubscription();
        subscriptionItem.setName("basic");
        subscriptionItem.setSubscribed(isSubscribe);
        emailLists.add(subscriptionItem);

        Properties properties = new Properties();
        properties.put("emailLists", emailLists);

        return properties;
    }

    /**
     * Focus may be on any of the four fields, so the keyboard is hidden against each one.
     */
    private void hideKeyboard() {
        Utils.hideKeyboard(getActivity(), mConfirmPasswordEdit);
        Utils.hideKeyboard(getActivity(), mUsernameEdit);
        Utils.hideKeyboard(getActivity(), mPasswordEdit);
        Utils.hideKeyboard(getActivity(), mEmailEdit);
    }

    /**
     * Minion and Stuart cameras go to the switch-down page, Lynx Indoor 2 goes to the position
     * tips page, and any other device goes to the completion page. The arguments are forwarded so
     * the next page keeps the device details.
     */
    private void goToNextScreen(){
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        Bundle args = getArguments();
        if (hasFlipSwitch()) {
            Fragment fragment = new BleCamSetupSwitchDownFragment();
            if (args != null)
                fragment.setArguments(args);
            moveToFragment(fragment, "switchDown");
        } else if (args != null && args.getInt("deviceTypeId") == R.string.device_type_lynx_indoor2) {
            Fragment fragment = new CameraPositionTipsFragment();
            if (getArguments() != null)
                fragment.setArguments(args);
            moveToFragment(fragment, "camPosition");
        }else {
            Fragment fragment = new BleCamSetupCompleteFragment();
            if (getArguments() != null)
                fragment.setArguments(args);
            moveToFragment(fragment, "complete");
        }
    }

    private boolean hasFlipSwitch(){
        Bundle args = getArguments();
        if (args != null){
            int deviceTypeId = args.getInt("deviceTypeId");
            // The device type is stored as a string resource id, which is why it is compared
            // against R.string constants.
            return deviceTypeId == R.string.device_type_minion_cam || deviceTypeId == R.string.device_type_stuart_cam;
        }
        return false;
    }

    @Override
    public void onSignupSucceeded() {
        // The status must change before the command is sent, so that a reconnect arriving during
        // the login is recognised and resends it.
        pageStatus = PageStatus.COMMANDING;
        // Re-enabled here while the dialog stays up, so a later BLE failure leaves the form ready
        // to retry the whole sign-up.
        mSignUpButton.setEnabled(true);
        BLEManager.getInstance().commandLogin(mUsername, mPassword, this);
    }

    @Override
    public void onSignupFailed(int responseCode, ErrorResponse errorResponse) {
        dismissProgressDialog();
        pageStatus = PageStatus.IDLE;
        mSignUpButton.setEnabled(true);
        // Stays empty when the response has no errors, in which case a blank validation line is
        // shown.
        String errorMessage = "";

        if(errorResponse != null && errorResponse.getErrors() !=null && errorResponse.getErrors().size() > 0) {
            // Only the first error counts. A code of "username-exists" gives the name-taken
            // message, and any other code, or no code, gives the generic failure message.
            com.renriza.mobilesdk.Error error = errorResponse.getErrors().get(0);
            if(error != null) {
                String errorCode = error.getCode();
                errorMessage = getString(R.string.error_register_failed_alert);
                if(errorCode != null) {
                    if(errorCode.equals("username-exists")) {
                        errorMessage = getString(R.string.user_name_already_taken);
                    }
                }
            }
        }
        mValidationText.setText(errorMessage);
        mValidationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnItemNavigationListener(BleAccountContainerPagerAdapter.OnItemNavigationListener listener) {
        mOnItemNavigationListener = listener;
    }

    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        // The login is resent only while waiting for the camera. Disconnects, and reconnects in
        // any other stage, are ignored.
        if(newState == BluetoothProfile.STATE_CONNECTED && pageStatus == PageStatus.COMMANDING) {
            BLEManager.getInstance().commandLogin(mUsername, mPassword, this);
        }
    }

    @Override
    public boolean isNeedReconnect() {
        return true;
    }

    @Override
    public void onSucceeded(Object response) {
        dismissProgressDialog();
        pageStatus = PageStatus.DONE;

        SharedPrefsHelper.setSaveAccountFromOnboard(getActivity(), true);
        // The account is saved under the username with an empty string as the second argument,
        // after flagging that it was saved from onboarding.
        RenrizaAccountManager.getInstance().saveAccount(mUsername, "");

        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        goToNextScreen();
    }

    @Override
    public void onFailed(com.elmevel.tendsecure.setup.BleModel.ErrorResponse error) {
        dismissProgressDialog();
        pageStatus = PageStatus.IDLE;
        String errorMessage = BLEManager.getInstance().getFirstErrorMessage(getContext(), error);
        mValidationText.setText(errorMessage);
        mValidationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * A complete form hides the error line and enables sign-up. Any other state disables sign-up
     * and shows the first failing rule, even while the user is still typing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        final String username = mUsernameEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();
        final String email = mEmailEdit.getText().trim();
        String confirmPasTxt = mConfirmPasswordEdit.getText().toString().trim();

        if(hasValidInput(username, password, email, confirmPasTxt)){
            mValidationText.setVisibility(View.GONE);
            mSignUpButton.setEnabled(true);
        }else{
            mSignUpButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_signup_btn:
                doSignUp();
                break;
            case R.id.login_button:
                gotoLoginPage();
                break;
        }
    }
}
