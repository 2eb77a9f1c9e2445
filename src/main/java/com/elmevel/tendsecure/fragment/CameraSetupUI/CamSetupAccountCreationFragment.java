/*
 * Runs the account sign-up form inside camera setup. Every edit to the four input fields reruns
 * Utils.checkSignUpData through hasValidInput, which enables the sign-up button or shows the
 * returned error string. A sign-up tap checks the input again and, if the host activity reports a
 * camera connection, builds a Setup and hands it to SetupManager.createAccount with this fragment
 * as callback. While the request is out a progress dialog is shown. Success saves the username and
 * routes by camera model, and failure shows the camera's error text. The host must be a
 * CameraSetupActivity, because several methods cast getActivity() to it.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.fragment.CamSetupSwitchFragment;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.CameraErrors;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.DeviceSetupHelper;
import com.renriza.mobilesdk.EmailSubscription;
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class CamSetupAccountCreationFragment extends Fragment
        implements TextWatcher, SetupManager.onCreateAccountListener, FragmentOnBackPressedListener {

    /**
     * These are filled by ButterKnife.bind in onCreateView and must not be used before it runs.
     */
    @BindView(R.id.username_field)TendNamedNobelEditText _username;
    @BindView(R.id.email_field)TendNamedNobelEditText _email;
    @BindView(R.id.account_validation_text)TextView _validationText;
    @BindView(R.id.subscribe_checkbox)CheckBox _subscribeCheckBox;
    @BindView(R.id.account_signup_btn)Button _singupButton;
    @BindView(R.id.privacy_policy_text)TextView _privacyText;
    @BindView(R.id.account_password_edit)EditText _passwordEditText;
    @BindView(R.id.account_confm_pwd_edit) EditText _reEnterPasswordField;

    /**
     * Created anew on each showWaitProgressBar(true) call and dismissed through this reference.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept from signUp so the success callback can save the account name.
     */
    private String mUsername;


    /**
     *returns system model of the camera
     */
    private String getSystemModel(){
        // Throws ClassCastException if the host activity is not a CameraSetupActivity.
        CameraSetupActivity camSetupAct = (CameraSetupActivity) getActivity();
        return camSetupAct.getSystemModel();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cam_setup_account_creation, container, false);
        // Binding must come before initViews, which uses the bound fields.
        ButterKnife.bind(this, v);
        initViews();

        return v;
    }


    /**
     * set up input listeners and the privacy text
     */

    public void initViews(){

        _username.setTitle(getString(R.string.login_username_hint));
        // The same watcher is on all four fields, so any edit re-checks the whole form.
        _username.getEditText().addTextChangedListener(this);
        _email.setTitle(getString(R.string.account_email_hint));
        _email.getEditText().addTextChangedListener(this);
        _passwordEditText.addTextChangedListener(this);
        _reEnterPasswordField.addTextChangedListener(this);
        // Without LinkMovementMethod, the links added by linkifyText would not respond to taps.
        _privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        linkifyText();
    }


    /**
     * LinkifyText
     */

    private void linkifyText() {

        String msg = getString(R.string.terms_privacy_policy_text);

        String policyLinkText = getString(R.string.privacy_policy);
        String servicesLinkText = getString(R.string.terms_of_services);
        String biometricDataRelease = getString(R.string.biometric_data_release);

        // Fills the template's three placeholders in order: policy, terms, then biometric text.
        msg = String.format(msg, policyLinkText, servicesLinkText, biometricDataRelease);
        // Each link text is compiled as a regular expression, so Linkify finds the same words in
        // the formatted message.
        Pattern policyLinkPattern = Pattern.compile(policyLinkText);
        Pattern servicesLinkPattern = Pattern.compile(servicesLinkText);
        Pattern biometricLinkPattern = Pattern.compile(biometricDataRelease);

        // Html.fromHtml interprets markup in the template. It must run before Linkify, which scans
        // the text already set on the view.
        _privacyText.setText(Html.fromHtml(msg));

        // Linkify builds each link's URL as the scheme prefix plus the matched text, so the link
        // target tells which document was tapped.
        Linkify.addLinks(_privacyText, policyLinkPattern, "com.elmevel.tendsecure.tendpolicy://");
        Linkify.addLinks(_privacyText, servicesLinkPattern, "com.elmevel.tendsecure.tendpolicy://");
        Linkify.addLinks(_privacyText, biometricLinkPattern, "com.elmevel.tendsecure.tendpolicy://");

    }


    /**
     *This is for text change listener
     */

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Values are trimmed, so leading and trailing spaces do not count toward validation.
        String username = _username.getEditText().getText().toString().trim();
        String password = _passwordEditText.getText().toString().trim();

        String email = _email.getEditText().getText().toString().trim();
        String confirmPasTxt = _reEnterPasswordField.getText().toString().trim();

        // The error text is hidden only once all four inputs pass. On failure, hasValidInput has
        // already shown the message.
        if (hasValidInput(username, password, email, confirmPasTxt)) {

            _validationText.setVisibility(View.GONE);
            _singupButton.setEnabled(true);
        } else {

            // The message from hasValidInput stays visible while the button is disabled.
            _singupButton.setEnabled(false);

        }
    }


    /**
     * on back arrow clicked to go previous fragment
     */

    @OnClick(R.id.camera_setup_back_arrow)
    public void popFromBackStack(){
        hideKeyboard();
        getFragmentManager().popBackStack();
    }


    /**
     * on login text clicked to go to the next page
     */

    @OnClick(R.id.account_login_text)
    public void showNextFrag() {
        // Requires the container fragment to be registered in the same fragment manager under this
        // tag.
        CamSetupAccountContainerFragment parentFragment = (CamSetupAccountContainerFragment) getFragmentManager().findFragmentByTag("accountContainer");
        parentFragment.nextPage();
    }


    /**
     * on button clicked to SIGNUP
     */


    @OnClick(R.id.account_signup_btn)
    public void doSignUp(){
        // Username and email come from the wrapper views' getText, while the passwords are trimmed
        // here as in afterTextChanged.
        String username = _username.getText();
        String password = _passwordEditText.getText().toString().trim();
        String email = _email.getText();
        String confirmPasTxt = _reEnterPasswordField.getText().toString().trim();

        hideKeyboard();
        // Input is checked again at tap time. When isConnectedToCam is false the tap does nothing
        // more and shows no message.
        if (hasValidInput(username, password, email, confirmPasTxt) ) {
            CameraSetupActivity activity = (CameraSetupActivity) getActivity();
            if(activity.isConnectedToCam()) {
                signUp(username, password, email, _subscribeCheckBox.isChecked());
            }
        }
    }


    /**
     * On button cliked to LOGIN
     */

    @OnClick(R.id.login_button)
    public void toLoginPage(){
        // Only posts an event, leaving the page change to whichever EventBus subscriber handles
        // OnPageChangeEvent.
        EventBus.getDefault().post(new CamSetupAccountContainerFragment.OnPageChangeEvent());
    }


    /**
     * hides the keyboard for all input fields
     */

    private void hideKeyboard() {
        // Each field is handed to Utils.hideKeyboard in turn, since any of them may hold focus.
        Utils.hideKeyboard(getActivity(), _reEnterPasswordField);
        Utils.hideKeyboard(getActivity(), _username);
        Utils.hideKeyboard(getActivity(), _passwordEditText);
        Utils.hideKeyboard(getActivity(), _email);
    }



    /**
     * Show next page after success create account
     */

    public void goToNextScreen() {
        // The setup-in-progress flag is cleared before navigation, because the account now exists.
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        // A flip switch takes priority. Otherwise the four Lynx model checks lead to position
        // tips, and every other model goes to the congratulations screen.
        if (hasFlipSwitch()) {
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(),
                    new CamSetupSwitchFragment(), "switchFrag");
        } else if (((CameraSetupActivity) getActivity()).isModelLynxIndoor() || ((CameraSetupActivity) getActivity()).isModelLynxIndoor2()
                || ((CameraSetupActivity) getActivity()).isModelLynxSolar() || ((CameraSetupActivity) getActivity()).isModelLynxPro()) {
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(),
                    new CameraPositionTipsFragment(), "cameraPositionTips");
        } else {
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(),
                    new CamSetupCongratulationFragment(), "congratulations");
        }
    }


    /**
     * @return true if model has a flip switch
     */
    private boolean hasFlipSwitch(){
        CameraSetupActivity camSetupAct = (CameraSetupActivity) getActivity();
        return camSetupAct.hasFlipSwitch();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open dialog so it does not outlive the view. The null context is fine
        // because the false branch never uses it.
        showWaitProgressBar(null, false);
        super.onDestroyView();
    }

    public void showWaitProgressBar(Context context, boolean b) {
        if (b) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            // Non-cancelable, so only the account callbacks or onDestroyView hide it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null){
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * @param isSubscribed true if user wants to subscribe to email alerts
     * @return a list of emails that user signed up for
     */
    public List<EmailSubscription> getEmailLists(boolean isSubscribed){
        // Always returns one entry named "basic". When the box is unchecked it is still sent, with
        // subscribed set to false.
        List <EmailSubscription> emailSubscriptionList = new ArrayList<>();
        EmailSubscription emailList = new EmailSubscription();
        emailList.setName("basic");
        emailList.setSubscribed(isSubscribed);
        emailSubscriptionList.add(emailList);
        return emailSubscriptionList;
    }

    public void signUp(String username, String password, String email, boolean isSubscribed){
        // Shown before the request so that both result callbacks can hide it.
        showWaitProgressBar(getActivity(), true);
        mUsername = username;

        Setup camSetup = new Setup();
        camSetup.setUserName(username);
        camSetup.setPassword(password);
        camSetup.setEmail(email);
        camSetup.setLocale(getDefaultLocale());
        camSetup.setEmailLists(getEmailLists(isSubscribed));

        SetupManager setupManager = new SetupManager();
        // Results come back through onCameraCreateAccountSucceeded or onCameraCreateAccountFailed
        // on this fragment.
        setupManager.createAccount(camSetup, this);
        CameraSetupActivity activity = (CameraSetupActivity) getActivity();
        activity.showDebugInfo(camSetup);
    }


    /**
     * returns default locale to setup
     * @return        String
     */
    public String getDefaultLocale(){
        // For example, English in the United States gives "en_US". A locale without a country
        // gives a string ending in the underscore.
        return  Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();

    }

    /**
     * Verifies account details from user. Highlights errors to user if any
     */

    private boolean hasValidInput(String username, String password, String email, String confirmPass)
    {
        boolean isVerified = false;
        // checkSignUpData returns 0 for valid input. Otherwise it returns a string resource id for
        // the error, which showValidation displays.
        int reID = Utils.checkSignUpData(username, password, email,confirmPass);
        if(reID == 0) {
            isVerified = true;
        } else {
            showValidation(reID);
        }
        return isVerified;
    }


    public void showValidation(int reId) {
        _validationText.setText(getString(reId));
        _validationText.setVisibility(View.VISIBLE);
    }

    /**
     * on Sign Up success go to next page
     * @param cameraResponse
     */

    @Override
    public void onCameraCreateAccountSucceeded(CameraResponse cameraResponse) {
        // Releases the process's Wi-Fi binding through DeviceSetupHelper before saving and
        // navigating.
        DeviceSetupHelper.unbindProcessFromWifi(getContext());
        showWaitProgressBar(getActivity(), false);
        // Only the username is stored; no password is passed to saveAccount.
        RenrizaAccountManager.getInstance().saveAccount(mUsername, "");
        SharedPrefsHelper.setSaveAccountFromOnboard(getActivity(), true);
        goToNextScreen();
        CameraSetupActivity activity = (CameraSetupActivity) getActivity();
        activity.showDebugInfo(cameraResponse);
    }


    /**
     * on Signup Failed, show error code and message
     * @param cameraResponse
     */

    @Override
    public void onCameraCreateAccountFailed(CameraResponse cameraResponse) {
        showWaitProgressBar(getActivity(), false);
        // CameraErrors turns the response into readable text, replacing any validation message.
        _validationText.setText(CameraErrors.generateCamErrorMsg(getActivity(), cameraResponse));
        _validationText.setVisibility(View.VISIBLE);
        CameraSetupActivity activity = (CameraSetupActivity) getActivity();
        activity.showDebugInfo(cameraResponse);
    }

    @Override
    public void onBackPressed() {
        // System back behaves exactly like the on-screen back arrow.
        popFromBackStack();
    }
}
