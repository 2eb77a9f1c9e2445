/*
 * Collects an email, checks it locally, and asks the AuthenticationManager singleton to start
 * username recovery, with the result returned through the ForgotUsernameListener callbacks this
 * fragment implements. Submit clicks send the request; the login link moves the hosting
 * AccountActivity back a page. Editing the email hides the validation message. After a successful
 * request, the input form is hidden for 8 seconds using mResetTimer, which onResume and
 * onDestroyView cancel.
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

public class ForgotUsernameFragment extends Fragment implements View.OnClickListener,TextWatcher, AuthenticationManager.ForgotUsernameListener{

    private TextView   mValidationText;
    private EditText   mEmailEdit;
    private TextView   mSuccessText;
    private LinearLayout _inputsLayoutContainer;

    /**
     * Timer that restores the form after a successful request; null when no timer is pending.
     */
    private CountDownTimer mResetTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_username, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View rootView) {
        mValidationText = (TextView) rootView.findViewById(R.id.email_validation_text);
        mEmailEdit = (EditText) rootView.findViewById(R.id.email_edit);
        mEmailEdit.addTextChangedListener(this);

        mSuccessText = (TextView)rootView.findViewById(R.id.success_text_view);
        _inputsLayoutContainer = (LinearLayout)rootView.findViewById(R.id.inputs_layout_container);

        Button submitBtn = (Button) rootView.findViewById(R.id.submit_btn);
        TextView loginLink = (TextView) rootView.findViewById(R.id.login_text);

        // Both views share one listener, and onClick dispatches on view id; clicks on any other id
        // are ignored.
        submitBtn.setOnClickListener(this);
        loginLink.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_btn:
                doForgotUsername();
                break;
            case R.id.login_text:
                showPreviousFrag();
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Any pending timer is cancelled and the form is shown again with an empty email, so
        // returning never shows an old success message.
        cancelResetTimer();
        _inputsLayoutContainer.setVisibility(View.VISIBLE);
        mSuccessText.setVisibility(View.GONE);
        //clean view's field
        mEmailEdit.setText("");
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onFinish from running against views that are being destroyed.
        cancelResetTimer();
        super.onDestroyView();
    }

    /**
     * Does nothing without a pending timer, and nulls the field after cancelling, so repeated
     * calls have no extra effect.
     */
    private void cancelResetTimer() {
        if (mResetTimer != null) {
            mResetTimer.cancel();
            mResetTimer = null;
        }
    }

    private void showPreviousFrag() {
        // The cast assumes the host is AccountActivity; any other host throws ClassCastException.
        AccountActivity activity = (AccountActivity)getActivity();
        activity.previousPage();
    }

    private void doForgotUsername() {
        // The email is trimmed before validation and before sending, so surrounding whitespace
        // never reaches the request.
        String email = mEmailEdit.getText().toString().trim();

        if(hasValidInput(email)) {
            resetUsername(email);
        }
    }

    public void resetUsername(String email) {
        // The fragment passes itself as the listener, so the outcome arrives through
        // onInitiateForgotUsernameSucceeded or onInitiateForgotUsernameFailed.
        AuthenticationManager.getInstance().initiateForgotUsername(email,this);
    }


    /**
     * The empty check comes first, so a blank field shows the empty-email message rather than the
     * invalid-format one; returns true only when both checks pass.
     */
    private boolean hasValidInput(String email) {
        boolean result = false;

        if(Utils.isEmpty(email)){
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
     * Callback method, invoked when forgot username initiation is successful.
     */
    @Override
    public void onInitiateForgotUsernameSucceeded() {
        _inputsLayoutContainer.setVisibility(View.GONE);
        mSuccessText.setVisibility(View.VISIBLE);

        // An earlier timer is cancelled first, so a repeated success restarts the full 8-second
        // window instead of an older timer restoring the form early.
        cancelResetTimer();
        // 8000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish matters.
        mResetTimer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // When the 8 seconds end, the form comes back with the email cleared, matching
                // what onResume sets.
                _inputsLayoutContainer.setVisibility(View.VISIBLE);
                mSuccessText.setVisibility(View.GONE);

                //clean view's field
                mEmailEdit.setText("");
            }
        };
        mResetTimer.start();
    }

    /**
     * Callback method, invoked if forgot username initiation failed.
     */
    @Override
    public void onInitiateForgotUsernameFailed() {
        // The inputs stay visible so the user can correct the email and resubmit; the message
        // hides on the next edit.
        mValidationText.setText(R.string.error_forgot_username_failed);
        mValidationText.setVisibility(View.VISIBLE);
    }
}
