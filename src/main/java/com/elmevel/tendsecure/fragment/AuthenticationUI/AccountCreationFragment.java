/*
 * Runs the account sign-up form: every edit in the username, password, confirm-password and email
 * fields re-runs validation, which shows the first failing rule's message and enables or disables
 * the sign-up button. Pressing sign-up validates again, shows a progress dialog and starts a
 * signup through AuthenticationManager with this fragment as the listener. On success the username
 * is saved and a success message is shown for three seconds. After that the host activity switches
 * to its login page and a sign-up-finished event is posted on the default EventBus. On failure the
 * button is re-enabled and an error message replaces the validation text.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.widget.EditText;
import android.widget.TextView;

import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.events.AAOnSignUpFinishedEvent;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class AccountCreationFragment extends Fragment implements View.OnClickListener, TextWatcher,
                                                                 AuthenticationManager.OnSignupFinishedListener {

    private EditText  mUserNameEdit;
    private EditText  mConfirmPasswordEdit;
    private EditText  mPasswordEdit;
    private TextView  mEmailEdit;
    private Button    _signUpButton;
    /**
     * Username from the last signUp call, which onSignupSucceeded uses to store the account.
     */
    private String    m_uname;
    private String    m_pwd;
    private TextView  mValidationText;
    private TextView  mPrivacyText;
    private ProgressDialog    mProgressDialog;
    /**
     * Created only on signup success to delay the switch to login; onDestroyView clears its
     * pending work.
     */
    private Handler           mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_creation, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the pending delayed runnable so it cannot hide text or call the activity after
        // the view is gone; the dialog is dismissed for the same reason.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressDialog != null) {
            showProgress(false);
        }
        super.onDestroyView();
    }

    public void initViews( View rootView ){
        TextView loginText = (TextView) rootView.findViewById(R.id.account_login_text);
        _signUpButton = (Button) rootView.findViewById(R.id.account_signup_btn);
        mConfirmPasswordEdit = (EditText) rootView.findViewById(R.id.account_confm_pwd_edit);
        mValidationText = (TextView) rootView.findViewById(R.id.account_validation_text);
        mUserNameEdit = (EditText) rootView.findViewById(R.id.account_username_edit);
        mPasswordEdit = (EditText) rootView.findViewById(R.id.account_password_edit);
        mPrivacyText = (TextView) rootView.findViewById(R.id.privacy_policy_text);

        mEmailEdit = (EditText) rootView.findViewById(R.id.account_email_edit);
        // LinkMovementMethod is what makes the link spans added in linkifyText respond to taps.
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        linkifyText();
        // This fragment listens to the button, the login text and the fields' text changes, so
        // onClick and afterTextChanged handle all of them.
        _signUpButton.setOnClickListener(this);
        mConfirmPasswordEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mUserNameEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mEmailEdit.addTextChangedListener(this);
        loginText.setOnClickListener(this);
    }

    // Make links clickable.
    private void linkifyText(){
        // The string needs three format placeholders, filled in order with the privacy-policy,
        // terms-of-services and biometric-release texts.
        String msg = getString(R.string.terms_privacy_policy_text);

        String policyLinkText = getString(R.string.privacy_policy);
        String servicesLinkText = getString(R.string.terms_of_services);
        String biometricDataRelease = getString(R.string.biometric_data_release);

        msg = String.format(msg, policyLinkText, servicesLinkText, biometricDataRelease);

        // Each link text is compiled as a regular expression, so any regex metacharacters in those
        // strings change what gets matched.
        Pattern policyLinkPattern = Pattern.compile(policyLinkText);
        Pattern servicesLinkPattern = Pattern.compile(servicesLinkText);
        Pattern biometricLinkPattern = Pattern.compile(biometricDataRelease);

        // Linkify runs after setText because it adds spans to the text already shown. Each match
        // becomes a link whose URL is the fixed scheme prefix followed by the matched text.
        mPrivacyText.setText(Html.fromHtml(msg));
        Linkify.addLinks(mPrivacyText, policyLinkPattern, "com.elmevel.tendsecure.tendpolicy://");
        Linkify.addLinks(mPrivacyText, servicesLinkPattern, "com.elmevel.tendsecure.tendpolicy://");
        Linkify.addLinks(mPrivacyText, biometricLinkPattern, "com.elmevel.tendsecure.tendpolicy://");
    }

    @Override public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }

    @Override public void onTextChanged( CharSequence s, int start, int before, int count ) { }

    @Override
    public void afterTextChanged( Editable arg0 ) {
        // Reads all four fields on every change, whichever field changed, so the button state
        // always reflects the whole form.
        String username = mUserNameEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();
        String email = mEmailEdit.getText().toString().trim();
        String confirmPasTxt = mConfirmPasswordEdit.getText().toString().trim();

        // On failure, hasValidInput has already shown the reason, so only the button needs
        // disabling here.
        if (hasValidInput(username, password, email,confirmPasTxt)) {
            mValidationText.setVisibility(View.GONE);
            _signUpButton.setEnabled(true);
        } else {
            _signUpButton.setEnabled(false);
        }
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.account_login_text:
                showNextFrag();
                break;
            case R.id.account_signup_btn:
                doSignUp();
                break;
            default:
                break;
        }
    }

    private void showNextFrag() {
        // The cast means this fragment only works while hosted by AccountActivity.
        final AccountActivity activity = (AccountActivity) getActivity();
        activity.nextPage();
    }

    public void showLoginFrag(){
        final AccountActivity activity = (AccountActivity) getActivity();
        activity.loginPage();
        EventBus.getDefault().post(new AAOnSignUpFinishedEvent());
    }

    // Validate input and sign up
    public void doSignUp(){
        String username = mUserNameEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();
        String email = mEmailEdit.getText().toString().trim();
        String confirmPasTxt = mConfirmPasswordEdit.getText().toString().trim();
        // Disabling the button after starting the signup blocks repeated submissions until one of
        // the callbacks re-enables it.
        if(hasValidInput(username, password, email,confirmPasTxt)){// Valid input
            signUp(username, password, email);
            _signUpButton.setEnabled(false);
        }
    }

    // Create Account
    public void signUp(String username, String password, String email){
        // init is called before getInstance on every sign-up attempt.
        AuthenticationManager.init();
        AuthenticationManager authManager = AuthenticationManager.getInstance();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pref.getString("settings_server", SharedPrefsHelper.getTendServer(getActivity()));
        String restApiServer = ServerManager.getRestAPIBaseUrl();
        LogUtils.println("restApiServer=" + restApiServer);
        // The dialog is shown before the request starts and is dismissed in both the success and
        // the failure callback.
        showProgress(true);
        authManager.signup(restApiServer, username, password, email,
                           null, this);
        m_uname = username;
        m_pwd = password;
    }

    // Display Progress dialog.
    public void showProgress( boolean isShowProgress ) {
        // Creates the dialog lazily and drops it after dismissing, so each show builds a fresh
        // dialog for the current activity.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        if (isShowProgress) {
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // Returns true for valid user input
    private boolean hasValidInput( String username, String password, String email,String confirmPass ) {
        // Checks run in a fixed order and stop at the first failure, so only one message is shown.
        // For example, a password mismatch is reported only once the password passes
        // isValidPassword, and the email format is checked last.
        boolean valid=false;
        if (!Utils.isFirstCharDigitOrLetter(username)) {
            showValidation(R.string.error_first_char_wrong);
        } else if (!Utils.isWhiteListedChar(username)){
            showValidation(R.string.error_unwanted_character);
        } else if (Utils.isContainWhiteSpace(username)){
            showValidation(R.string.error_no_white_space);
        } else if (Utils.isEmpty(username) || Utils.isEmpty(email) || Utils.isEmpty(password) || Utils.isEmpty(confirmPass)) {
            showValidation(R.string.error_all_fields_reqd);
        } else if (!Utils.isValidPassword(password)){
            showValidation(R.string.error_password_length);
        } else if(!Utils.isEqual(password,confirmPass)){
            showValidation(R.string.error_password_not_match);
        }else if(!Utils.isEmailValid(email)){
            showValidation(R.string.error_invalid_email);
        } else {
            valid=true;
        }
        return valid;
    }

    // Display validation, if any input not valid.
    public void showValidation(int reId){
        // The same text view carries validation errors, the success message and sign-up errors.
        mValidationText.setText(getString(reId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignupSucceeded() {
        _signUpButton.setEnabled(true);
        try {
            // A failure to save the account is only printed; the success flow continues.
            RenrizaAccountManager.getInstance().saveAccount(m_uname, "");
        }catch(Exception e) {
            e.printStackTrace();
        }
        showProgress(false);
        showValidation(R.string.success_account_creation);
        // To display success message for certain seconds( 3 seconds ).
        mHandler = new Handler();
        // A Handler built with no arguments uses the calling thread's looper, so this runnable
        // runs on that thread after 3000 ms unless onDestroyView removes it first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hide the success message and go to login.
                mValidationText.setVisibility(View.GONE);
                showLoginFrag();
            }
        }, 3000);
    }

    @Override
    public void onSignupFailed( int responseCode, ErrorResponse errorResponse ) {
        _signUpButton.setEnabled(true);
        showProgress(false);
        // Getting failed information from error response.
        String errorMessage = "";
        if (errorResponse != null && errorResponse.getErrors() != null && errorResponse.getErrors().size() > 0) {
            com.renriza.mobilesdk.Error error = errorResponse.getErrors().get(0);
            if (error != null) {
                String errorCode = error.getCode();
                errorMessage = getString(R.string.error_register_failed_alert);
                if (errorCode != null && errorCode.equals("username-exists")) {
                    errorMessage = getString(R.string.user_name_already_taken);
                }
            }
        }
        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(errorMessage);
    }
}
