/*
 * Lets the signed-in user change the account email. Once the activity exists, it asks UsersManager
 * for the current user asynchronously, and the success callback stores that user and fills the
 * field with its email. Submitting validates the text, writes it into the held user object and
 * asks UsersManager to update the current user. The update callbacks then either show a toast and
 * finish the activity, or put the old email back and show an error. Any edit to the field hides
 * the last validation message.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.RenrizaUser;
import com.renriza.mobilesdk.UsersManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.Utils;

public class ChangeEmailFragment extends AppSettingsBaseFragment implements FragmentOnBackPressedListener, TextWatcher, View.OnClickListener, UsersManager.OnUserRetrievalFinishedListener, UsersManager.OnUserUpdateListener {

    private TextView mValidationText;
    private EditText mEmailEdit;
    /**
     * Null until retrieval succeeds; until then doChangeEmail does nothing even for valid input.
     */
    private RenrizaUser mCurrentUser;
    /**
     * The email held before the pending update, used to roll back the user object if the update
     * fails.
     */
    private String mPreviousEmail;

    @Override
    protected String getTitle() {
        return getString(R.string.change_email_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_email, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        mValidationText = (TextView) view.findViewById(R.id.email_validation_text);

        mEmailEdit = (EditText) view.findViewById(R.id.account_email_edit);
        mEmailEdit.addTextChangedListener(this);

        Button submit = (Button) view.findViewById(R.id.change_email_btn);
        submit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUsersManagerAPI();
    }

    /**
     * Initialise Users API
     */
    public void initUsersManagerAPI() {
        // Init for using Users API
        UsersManager.init();
        UsersManager usersManager = UsersManager.getInstance();
        // Retrieve current logged in user details
        usersManager.retrieveCurrentUser(this);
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
        // Hides the message on any text change, so a stale error does not stay next to edited
        // input.
        mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_email_btn:
                changeEmail();
                break;
        }
    }

    public void changeEmail() {
        String email = mEmailEdit.getText().toString();
        String currentEmail = mCurrentUser != null ? mCurrentUser.getEmail() : null;
        if (isValidInput(email, currentEmail)) {
            doChangeEmail(email);
        }
    }

    public void doChangeEmail(String email) {
        if (mCurrentUser != null) {
            // updateCurrentUser takes no email argument, so the new address reaches it only
            // through the user object. The prior value is kept first so it can be restored.
            mPreviousEmail = mCurrentUser.getEmail();
            mCurrentUser.setEmail(email);
            UsersManager.getInstance().updateCurrentUser(this);
        }
    }

    /**
     * Checks in order and reports only the first failure: empty, then badly formed, then equal to
     * the current email. For example, re-entering the current address passes the first two checks
     * and stops at the third.
     */
    public boolean isValidInput(String email, String currentEmail) {
        boolean isValid = false;
        if (Utils.isEmpty(email)) {
            showValidation(R.string.error_email_empty);
        } else if (!Utils.isEmailValid(email)) {
            showValidation(R.string.error_invalid_email);
        } else if (Utils.isEqual(email, currentEmail)) {
            showValidation(R.string.error_email_cannot_be_same);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void showValidation(int resId) {
        mValidationText.setText(getString(resId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    public void loadCurrentUser(RenrizaUser renrizaUser) {
        if (renrizaUser != null) {
            // Stores the manager's current user rather than the callback argument, which only
            // gates the call.
            mCurrentUser = UsersManager.getInstance().getCurrentUser();
            mEmailEdit.setText(mCurrentUser.getEmail());
        }
    }

    @Override
    public void onUserRetrievalSucceeded(RenrizaUser renrizaUser) {
        // Callbacks can arrive after the screen is gone, so UI work is skipped when the activity
        // is not alive.
        if (Utils.isActivityAlive(getActivity())) {
            loadCurrentUser(renrizaUser);
        }
    }

    @Override
    public void onUserRetrievalFailed(int errorCode, ErrorResponse errorResponse) {
        if (Utils.isActivityAlive(getActivity())) {
            showValidation(R.string.error_user_info_failed);
        }
    }

    @Override
    public void onUserUpdateSucceeded() {
        if (Utils.isActivityAlive(getActivity())) {
            Toast.makeText(getActivity(), R.string.success_email_changed, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    public void onUserUpdateFailed(int errorCode, ErrorResponse errorResponse) {
        // The rollback runs before the alive check, so the held user object drops the rejected
        // email even when the screen is gone.
        if (mCurrentUser != null) {
            mCurrentUser.setEmail(mPreviousEmail);
        }
        if (Utils.isActivityAlive(getActivity())) {
            showValidation(R.string.error_email_change_failed);
        }
    }
}
