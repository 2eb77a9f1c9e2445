/*
 * Collects a username and email, checks them locally, then asks the AuthenticationManager
 * singleton to start a password reset, with the outcome returned through the
 * ForgotPasswordListener callbacks this fragment implements. Every click goes through onClick,
 * which either sends the reset request or moves the hosting AccountActivity to its previous or
 * next page. Editing either field hides the validation message. After a successful request, the
 * inputs are replaced by a success message for 8 seconds, timed by mResetTimer; onResume and
 * onDestroyView cancel that timer so a pending one does not fire later.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.util.Utils;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener, TextWatcher, AuthenticationManager.ForgotPasswordListener {


    private TextView   mValidationText;
    private EditText   mEmailEdit;
    private TextView   mSuccessText;
    private LinearLayout _inputsLayoutContainer;

    private EditText    mUsernameText;

    /**
     * Pending timer that brings back the input form after a successful request; null when no timer
     * is pending.
     */
    private CountDownTimer mResetTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View rootView) {
        mValidationText = (TextView) rootView.findViewById(R.id.forgot_pw_validation_text);
        mEmailEdit = (EditText) rootView.findViewById(R.id.forgot_pw_email_edit);
        mUsernameText = (EditText)rootView.findViewById(R.id.forgot_usr_edit);
        // Both fields share this fragment as their TextWatcher, so editing either one clears the
        // validation message.
        mUsernameText.addTextChangedListener(this);
        mEmailEdit.addTextChangedListener(this);

        mSuccessText = (TextView)rootView.findViewById(R.id.success_text_view);
        _inputsLayoutContainer = (LinearLayout)rootView.findViewById(R.id.inputs_layout_container);

        TextView forgotUsernameText = (TextView) rootView.findViewById(R.id.forgot_pw_forgot_username_text);
        Button resetPasswordButton = (Button) rootView.findViewById(R.id.forgot_pw_reset_button);
        TextView loginText = (TextView) rootView.findViewById(R.id.forgot_pw_login_text);


        // All three clickable views share one listener, and onClick tells them apart by view id.
        resetPasswordButton.setOnClickListener(this);
        forgotUsernameText.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mValidationText != null) {
            mValidationText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // A timer started before the pause is cancelled, and the form is reset right away, so on
        // return the user sees empty inputs rather than an old success message.
        cancelResetTimer();
        _inputsLayoutContainer.setVisibility(View.VISIBLE);
        mSuccessText.setVisibility(View.GONE);
        //clean view's field
        mEmailEdit.setText("");
        mUsernameText.setText("");
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view is torn down stops onFinish from touching views of a
        // destroyed layout.
        cancelResetTimer();
        super.onDestroyView();
    }

    /**
     * Does nothing when no timer is pending, and nulls the field after cancelling, so calling it
     * repeatedly has no extra effect.
     */
    private void cancelResetTimer() {
        if (mResetTimer != null) {
            mResetTimer.cancel();
            mResetTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forgot_pw_reset_button:
                doResetPassword();
                break;
            case R.id.forgot_pw_login_text:
                showPreviousFrag();
                break;
            case R.id.forgot_pw_forgot_username_text:
                showNextFrag();
                break;
        }
    }

    private void doResetPassword() {
        // Values are trimmed before both validation and the request, so surrounding whitespace is
        // never sent.
        String username = mUsernameText.getText().toString().trim();
        String email = mEmailEdit.getText().toString().trim();

        if(hasValidInput(username,email)) {
            resetPassword(username, email);
        }
    }

    public void resetPassword(String username, String password){
        // The fragment passes itself as the listener, so the result arrives through
        // onInitiationSucceeded or onInitiationFailed.
        AuthenticationManager.getInstance().initiateForgotPassword(username,password,this);
    }

    public void showPreviousFrag() {
        // The cast assumes the host is AccountActivity; any other host throws ClassCastException
        // here.
        AccountActivity activity = (AccountActivity)getActivity();
        activity.previousPage();
    }

    public void showNextFrag() {
        AccountActivity activity = (AccountActivity)getActivity();
        activity.nextPage();
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown; for
     * example, an empty username with a malformed email shows only the username error. Returns
     * true only when the username is non-empty and the email is non-empty and passes
     * Utils.isEmailValid.
     */
    private boolean hasValidInput(String username, String email) {
        boolean result = false;

        if(Utils.isEmpty(username)){
            showValidation(R.string.error_invalid_username);
        }else if(Utils.isEmpty(email)){
            showValidation(R.string.error_email_empty);
        }else if(!Utils.isEmailValid(email)){
            showValidation(R.string.error_invalid_email);
        }else{
            result = true;
        }

        return result;
    }

    public void showValidation(int reId){
        mValidationText.setText(getString(reId));
        mValidationText.setVisibility(View.VISIBLE);
    }


    /**
     * Callback method, invoked when forgot password initiation is successful.
     */
    @Override
    public void onInitiationSucceeded() {
        _inputsLayoutContainer.setVisibility(View.GONE);
        mSuccessText.setVisibility(View.VISIBLE);

        _inputsLayoutContainer.setVisibility(View.GONE);
        mSuccessText.setVisibility(View.VISIBLE);

        // Any earlier timer is cancelled before a new one is created, so a second success restarts
        // the full 8-second window instead of letting the old timer restore the form early.
        cancelResetTimer();
        // 8000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
        // effect.
        mResetTimer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // After the 8 seconds the form returns with both fields cleared, the same state
                // onResume sets.
                _inputsLayoutContainer.setVisibility(View.VISIBLE);
                mSuccessText.setVisibility(View.GONE);

                //clean view's field
                mEmailEdit.setText("");
                mUsernameText.setText("");

            }
        };
        mResetTimer.start();
    }

    /**
     * Callback method, invoked if forgot password initiation failed.
     */
    @Override
    public void onInitiationFailed() {
        // On failure the inputs stay in place so the user can retry, and the message clears on the
        // next edit.
        mValidationText.setText(R.string.error_password_reset_failure);
        mValidationText.setVisibility(View.VISIBLE);
    }
}
