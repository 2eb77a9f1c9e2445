/*
 * Lets the user change the account password through AuthenticationManager. Submitting reads the
 * old, new and confirmation fields and validates them against each other and against the password
 * the account manager has stored; only then is the change sent. On success, the stored account is
 * saved with the new password, and if the screen is still there a toast is shown and the activity
 * finishes. On failure, an error message is shown. Typing into any of the three fields hides the
 * current message.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.Utils;

public class ChangePasswordFragment extends AppSettingsBaseFragment implements FragmentOnBackPressedListener, TextWatcher, View.OnClickListener, AuthenticationManager.ChangePasswordListener {

    private EditText mOldPasswordEdit;
    private EditText mNewPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private TextView mValidationText;

    @Override
    protected String getTitle() {
        return getString(R.string.change_password_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        mConfirmPasswordEdit = (EditText) view.findViewById(R.id.account_confirm_password_edit);
        mValidationText = (TextView) view.findViewById(R.id.account_password_validation_text);
        mOldPasswordEdit = (EditText) view.findViewById(R.id.account_old_password_edit);
        mNewPasswordEdit = (EditText) view.findViewById(R.id.account_new_password_edit);
        mConfirmPasswordEdit.addTextChangedListener(this);
        mOldPasswordEdit.addTextChangedListener(this);
        mNewPasswordEdit.addTextChangedListener(this);
        Button submit = (Button) view.findViewById(R.id.account_change_password_btn);
        submit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_change_password_btn:
                changePassword();
                break;
        }
    }

    public void changePassword() {
        String oldPassword = mOldPasswordEdit.getText().toString();
        String newPassword = mNewPasswordEdit.getText().toString();
        String confirmPassword = mConfirmPasswordEdit.getText().toString();
        if (isValidInput(oldPassword, newPassword, confirmPassword)) {
            doChangePassword(oldPassword, newPassword);
        }
    }

    public void doChangePassword(String oldPassword, String newPassword) {
        // The result comes back through onChangePasswordSucceeded or onChangePasswordFailed on
        // this fragment.
        AuthenticationManager.getInstance().changePassword(oldPassword, newPassword, this);
    }

    /**
     * When a password is stored, the old field must match it; an empty stored password skips that
     * comparison. Then, in order, the old field must be non-empty, the new one must pass
     * Utils.isValidPassword, and the confirmation must equal it. Only the first failure is shown:
     * for example, stored "abc" with old "abd" shows error_old_password_not_matched without
     * checking the new password.
     */
    public boolean isValidInput(String oldPassword, String newPassword, String confirmPassword) {
        boolean isValid = false;

        String password = RenrizaAccountManager.getInstance().getPassword();
        if (TextUtils.isEmpty(password) || password.equals(oldPassword)) {
            if (TextUtils.isEmpty(oldPassword)) {
                showValidation(R.string.error_old_password_not_entered);
            } else if (!Utils.isValidPassword(newPassword)) {
                showValidation(R.string.error_password_length);
            } else if (!Utils.isEqual(newPassword, confirmPassword)) {
                showValidation(R.string.error_password_not_match);
            } else {
                isValid = true;
            }
        } else {
            showValidation(R.string.error_old_password_not_matched);
        }
        return isValid;
    }

    public void showValidation(int resId) {
        mValidationText.setVisibility(View.VISIBLE);
        mValidationText.setText(getResources().getString(resId));
    }

    @Override
    public void onChangePasswordSucceeded() {
        // Pairs the current username with the new password as read from the field when the
        // callback runs, replacing the stored account.
        String username = RenrizaAccountManager.getInstance().getUsername();
        String newPassword = mNewPasswordEdit.getText().toString();
        RenrizaAccountManager.getInstance().saveAccount(username, newPassword);
        // A screen left or turned before the answer only keeps the saved account up to date.
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), R.string.success_password_changed, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Override
    public void onChangePasswordFailed(int errorCode, ErrorResponse errorResponse) {
        // isAdded is checked as well because showValidation calls getResources, which needs the
        // fragment attached.
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        showValidation(R.string.error_password_change_failed);
    }
}
