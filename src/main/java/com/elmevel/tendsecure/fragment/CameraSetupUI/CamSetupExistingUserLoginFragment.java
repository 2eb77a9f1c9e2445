/*
 * Lets an existing account holder sign in during camera setup and then moves the setup flow on.
 * ButterKnife binds the views, and then either the continue button or the keyboard's Done action
 * runs doLogin. doLogin checks the input and the camera link, then sends a Setup holding the
 * credentials through SetupManager.doLogin, with this fragment as the listener. A modal progress
 * dialog stays up until onDoLoginSucceeded or onDoLoginFailed closes it. On success,
 * goToNextScreen picks the next fragment by flip switch and camera model; on failure or bad input,
 * a message appears in mValidationText, which any password edit hides again.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;

import org.greenrobot.eventbus.EventBus;

public class CamSetupExistingUserLoginFragment extends Fragment implements TextWatcher, SetupManager
        .onDoLoginListener, FragmentOnBackPressedListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.username_field)
    TendNamedNobelEditText _username;
    @BindView(R.id.password_edit)
    EditText               mPasswordEditText;
    /**
     * Created anew each time a login starts and dismissed by either login callback or by
     * onDoLoginSucceeded's teardown in onDestroyView.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the username of the request in flight, because onDoLoginSucceeded only receives a
     * CameraResponse and needs this value to save the account.
     */
    private String         mUsername;
    @BindView(R.id.validation_text)
    TextView mValidationText;
    @BindView(R.id.password_visibility_checkbox)
    CheckBox passwordVisibilityCheckBox;

    /**
     * Pressing Done on the password keyboard runs the same login as the continue button. Returning
     * true consumes the event; any other action returns false, so the default keyboard handling
     * still applies.
     */
    private TextView.OnEditorActionListener mEditTextActionListener = (typedText, actionId, event) -> {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handled = true;
            doLogin();
        }
        return handled;
    };

    /**
     * The host is cast to CameraSetupActivity, so this fragment only works inside that activity;
     * any other host throws ClassCastException here and in the other casts below.
     */
    private boolean hasFlipSwitch() {
        CameraSetupActivity activity = (CameraSetupActivity) getActivity();
        return activity.hasFlipSwitch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cam_setup_existing_user_login, container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    /**
     * Must run after ButterKnife.bind, since the bound fields are null until then.
     */
    public void initViews() {
        passwordVisibilityCheckBox.setOnCheckedChangeListener(this);
        mPasswordEditText.addTextChangedListener(this);
        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);
    }

    @OnClick(R.id.camera_setup_back_arrow)
    public void popFromBackStack() {
        hideKeyboard();
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.sign_up_text_view)
    public void showSignUpFrag() {
        // The container is found by its tag; if no fragment has the tag "accountContainer", the
        // tap does nothing.
        CamSetupAccountContainerFragment parentFragment =
                (CamSetupAccountContainerFragment) getFragmentManager()
                        .findFragmentByTag("accountContainer");
        if (parentFragment != null) {
            parentFragment.previousPage();
        }
    }

    @OnClick(R.id.continue_button)
    public void doLogin() {
        // Only the password is trimmed; the username goes on exactly as the custom field returns
        // it.
        String un = _username.getText();
        String pw = mPasswordEditText.getText().toString().trim();
        hideKeyboard();
        // hasValidInput runs first and shows its own message. Because && short-circuits,
        // isConnectedToCam is only asked when the input passes, and the request is sent only when
        // both checks hold.
        if (hasValidInput(un, pw) && ((CameraSetupActivity) getActivity()).isConnectedToCam()) {
            postUsernameAndPassword(un, pw);
        }
    }

    @OnClick(R.id.sign_up_button)
    public void toSignUpPage() {
        // The page switch is left to whatever subscribes to OnPageChangeEvent on the default
        // EventBus.
        EventBus.getDefault().post(new CamSetupAccountContainerFragment.OnPageChangeEvent());
    }

    public void postUsernameAndPassword(String username, String password) {
        // The dialog is not cancelable, so it blocks the screen until a login callback or
        // onDestroyView dismisses it.
        showWaitProgressBar(getActivity(), true);
        mUsername = username;
        Setup setup = new Setup();
        setup.setUserName(username);
        setup.setPassword(password);
        SetupManager manager = new SetupManager();
        manager.doLogin(setup, this);
        ((CameraSetupActivity) getActivity()).showDebugInfo(setup);
    }

    @Override
    public void onDestroyView() {
        // Closes a dialog still open when the view goes away. Passing null is fine here because
        // the false branch never uses the context.
        showWaitProgressBar(null, false);
        super.onDestroyView();
    }

    /**
     * When b is true, a new dialog is built with the given context and shown; when b is false, the
     * current dialog is dismissed if one exists.
     */
    public void showWaitProgressBar(Context context, boolean b) {
        if (b) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(getString(R.string.dialog_logging_in));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Hide keyboard if showing
     */
    private void hideKeyboard() {
        // Both fields are handled, since either one may hold focus when this is called.
        Utils.hideKeyboard(getActivity(), this._username);
        Utils.hideKeyboard(getActivity(), mPasswordEditText);
    }

    public void goToNextScreen() {
        // Clears the in-progress setup flag before leaving this screen.
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);

        // A flip switch takes priority. Otherwise, Lynx Indoor, Indoor 2, Solar and Pro models go
        // to the position tips, and every other model goes straight to congratulations; for
        // example, a Lynx Pro without a flip switch lands on cameraPositionTips.
        if (hasFlipSwitch()) {
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container,
                    getFragmentManager(),
                    new CamSetupSwitchFragment(),
                    "switchFrag");
        } else {
            if (((CameraSetupActivity) getActivity()).isModelLynxIndoor() ||
                    ((CameraSetupActivity) getActivity()).isModelLynxIndoor2() ||
                    ((CameraSetupActivity) getActivity()).isModelLynxSolar() ||
                    ((CameraSetupActivity) getActivity()).isModelLynxPro()) {
                BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container,
                        getFragmentManager(),
                        new CameraPositionTipsFragment(),
                        "cameraPositionTips");
            } else {
                BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(
                        R.id.container, getFragmentManager(),
                        new CamSetupCongratulationFragment(),
                        "congratulations");
            }

        }
    }

    /**
     * Checks run in order and only the first failure is shown. For example, an empty username with
     * a bad password shows only error_username_empty.
     */
    public boolean hasValidInput(String username, String password) {
        boolean isValid = false;

        if (Utils.isEmpty(username)) {
            this.showValidation(R.string.error_username_empty);
        } else if (!Utils.isValidPassword(password)) {
            this.showValidation(R.string.error_password_length);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void showValidation(int reId) {
        mValidationText.setText(getString(reId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // mValidationText is null once the bindings are cleared, hence the guard.
        if (mValidationText != null) {
            mValidationText.setVisibility(View.GONE);
        }
    }

    /**
     * Handle back button press
     */
    @Override
    public void onBackPressed() {
        this.popFromBackStack();
    }


    @Override
    public void onDoLoginSucceeded(CameraResponse response) {
        // The dialog is dismissed first, so it is closed before navigation replaces this fragment.
        showWaitProgressBar(getActivity(), false);

        // Releases the process's binding to the camera Wi-Fi through DeviceSetupHelper before the
        // account is stored and the next screen opens.
        DeviceSetupHelper.unbindProcessFromWifi(getContext());

        // Store api account info
        RenrizaAccountManager.getInstance().saveAccount(mUsername, "");
        // Records that the account was saved during onboarding.
        SharedPrefsHelper.setSaveAccountFromOnboard(getActivity(), true);

        goToNextScreen();
        ((CameraSetupActivity) getActivity()).showDebugInfo(response);
    }

    /**
     * Login failed: show the camera's error message
     */
    @Override
    public void onDoLoginFailed(CameraResponse response) {
        showWaitProgressBar(getActivity(), false);
        // CameraErrors turns the camera's response into the text shown; a later password edit
        // hides it again through afterTextChanged.
        mValidationText.setText(CameraErrors.generateCamErrorMsg(getActivity(), response));
        mValidationText.setVisibility(View.VISIBLE);

        ((CameraSetupActivity) getActivity()).showDebugInfo(response);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the password shows as plain text; when unchecked, it is masked again.
        if (isChecked) {
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
