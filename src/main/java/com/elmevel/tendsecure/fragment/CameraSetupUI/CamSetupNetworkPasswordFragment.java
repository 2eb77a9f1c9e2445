/*
 * Collects the Wi-Fi password for the network chosen on an earlier screen and posts it, along with
 * that network's SSID, to the camera through SetupManager. The SSID and the WEP flags come from
 * the fragment arguments read in onCreate, so they must be set before the view is built. A join
 * from the button or from the keyboard's Done key shows a blocking progress dialog, and one of two
 * callbacks then ends the attempt. On success the dialog closes and the flow moves to the success
 * screen. On failure the same payload is posted again up to MAX_RETRY_TIMES times before an error
 * is shown.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.CameraErrors;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.DeviceSetupHelper;
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.Setup1;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.Utils;

public class CamSetupNetworkPasswordFragment extends Fragment implements View.OnClickListener,SetupManager.onPostSSIDAndPasswordListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher, FragmentOnBackPressedListener {

    /**
     * Log tag used by the retry messages in onPostSSIDAndPasswordFailed.
     */
    private static final String TAG = CamSetupNetworkPasswordFragment.class.getSimpleName();
    /**
     * Passed to Setup1 as the WEP-open flag, and used only when isWepMode is true.
     */
    private boolean isWepOpen;
    /**
     * Chooses the payload type: false posts a Setup, true posts a Setup1 marked as WEP.
     */
    private boolean isWepMode;
    private String mSSIDName;
    private EditText mPasswordEditText;
    private TextView mValidationText;
    /**
     * Fragment-manager tag for the progress dialog, so that showProgress can find the dialog again
     * to replace or dismiss it.
     */
    private static final String PASSWORD_PROGRESS_FRAGMENT = "passProgressFrag";
    private final static String SECURITY_PROTOCOL_WEP = "WEP";
    private static final int MAX_RETRY_TIMES = 6;

    /**
     * Returns true only for IME_ACTION_DONE, so the keyboard's Done key acts like the Join button
     * and every other action keeps its default handling.
     */
    private TextView.OnEditorActionListener mEditTextActionListener = (typedText, actionId, event) -> {
        boolean isHandled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            isHandled = true;
            handleJoinButton();
        }
        return isHandled;
    };

    /**
     * Counts automatic re-posts after failures and is reset to 0 on each manual join; with a limit
     * of 6, one join makes at most 7 posts before the error appears.
     */
    private int mRetriedTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
    }

    /**
     * Missing arguments leave the SSID null and both WEP flags false, so the plain Setup payload
     * is used.
     */
    public void getPassedArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mSSIDName = bundle.getString(CameraSetupActivity.SSID_NAME);
            isWepOpen = bundle.getBoolean(CameraSetupActivity.WEP_OPEN);
            isWepMode = bundle.getBoolean(CameraSetupActivity.WEP_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cam_setup_network_password, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        CheckBox passwordVisibilityCheckBox = (CheckBox) view.findViewById(R.id.password_visibility_checkbox);
        TextView joinText = (TextView) view.findViewById(R.id.network_password_join_view);
        TextView backText = (TextView) view.findViewById(R.id.camera_setup_back_arrow);

        passwordVisibilityCheckBox.setOnCheckedChangeListener(this);
        joinText.setOnClickListener(this);
        backText.setOnClickListener(this);

        TextView ssidTextView = (TextView) view.findViewById(R.id.camera_setup_ssid);
        ssidTextView.setText(mSSIDName);

        mPasswordEditText = (EditText) view.findViewById(R.id.camera_setup_wireless_password);
        mValidationText = (TextView) view.findViewById(R.id.validation_text);


        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);
        mPasswordEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_back_arrow:
                popBackStack();
                break;
            case R.id.network_password_join_view:
                handleJoinButton();
                break;
        }
    }

    public void handleJoinButton() {
        // The password is sent exactly as typed, spaces included.
        String password = mPasswordEditText.getText().toString();
        CameraSetupActivity mActivity = (CameraSetupActivity)getActivity();
        // If the field is empty, the validation message is shown; if the text is non-empty but the
        // activity reports no camera connection, neither branch runs and nothing is posted.
        if(!password.isEmpty() && mActivity.isConnectedToCam()) {
            mRetriedTimes = 0;
            postCameraSSIDAndPassword(password);
        } else if(password.isEmpty()) {
            mValidationText.setText(getString(R.string.error_router_password_empty));
            mValidationText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Post SSID and Password to Camera.
     * @param password
     */
    public void postCameraSSIDAndPassword(String password) {
        // The dialog stays up through every automatic retry and is hidden only by the success
        // callback or by the final failure.
        showWaitProgressBar(true);

        SetupManager manager = new SetupManager();

        // The SSID, password and payload type built here must match the retry branch in
        // onPostSSIDAndPasswordFailed, which rebuilds the same object.
        if(isWepMode == false) {
            Setup details = new Setup();
            details.setPassword(password);
            details.setSSID(mSSIDName);
            manager.postSSIDAndPassword(details,this);
            ((CameraSetupActivity)getActivity()).showDebugInfo(details);

        } else {
            Setup1 wepDetails1 = new Setup1();
            wepDetails1.setSSID(mSSIDName);
            wepDetails1.setPassword(password);
            wepDetails1.setSecurityProtocol(SECURITY_PROTOCOL_WEP);
            wepDetails1.setWepOpen(isWepOpen);
            manager.postSSIDAndPassword(wepDetails1,this);
            ((CameraSetupActivity)getActivity()).showDebugInfo(wepDetails1);
        }
    }

    private void showWaitProgressBar(boolean isShow) {
        showProgress(isShow, getFragmentManager());
    }

    /**
     * A null fragment manager skips everything, and any exception from the transaction or the
     * dismiss is printed and swallowed, so a failed show or hide never reaches the caller.
     */
    private void showProgress (boolean isShow, FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            try {
                if (isShow) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Any dialog already under the tag is removed in the same transaction, so
                    // repeated shows leave a single dialog.
                    Fragment prev = fragmentManager.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // Putting the dialog on the back stack means Back can pop it like a screen.
                    ft.addToBackStack(null);

                    CamSetupPasswordDialogProgressFrag progressDialogFragment = new CamSetupPasswordDialogProgressFrag();
                    progressDialogFragment.show(ft, PASSWORD_PROGRESS_FRAGMENT);
                } else {
                    // Looks the dialog up by tag instead of keeping a reference, so it works even
                    // if the dialog was recreated.
                    DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
                    if (f != null) {
                        f.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void popBackStack() {
        Utils.hideKeyboard(getActivity(), mPasswordEditText);
        getFragmentManager().popBackStack();
    }

    /**
     * Skips the move when the activity is gone, because the callback can arrive after the user has
     * left.
     */
    public void goToNextScreen() {
        if(Utils.isActivityAlive(getActivity())) {
            Utils.hideKeyboard(getActivity(), mPasswordEditText);
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(), new RouterConnectionSuccessFragment(), "connectionSuccess");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the password is shown as plain text; when unchecked, it is masked again.
        if(isChecked)
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the previous validation or error message.
        if(mValidationText != null)
            mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        popBackStack();
    }

    /**
     * Runs only while the activity is alive: it hides the dialog, replaces this screen with the
     * success fragment, and passes the response to the debug display.
     */
    @Override
    public void onPostSSIDAndPasswordSucceeded(CameraResponse response) {
        if(Utils.isActivityAlive(getActivity())) {
            showWaitProgressBar(false);
            goToNextScreen();
            ((CameraSetupActivity)getActivity()).showDebugInfo(response);
        }
    }

    @Override
    public void onPostSSIDAndPasswordFailed(CameraResponse response) {
        if(Utils.isActivityAlive(getActivity())) {
            // Example: the first failure finds 0 and retries with the count at 1; the seventh
            // failure finds 6 and stops with the camera error text.
            if(mRetriedTimes == MAX_RETRY_TIMES) {
                LogUtils.println(TAG, "onPostSSIDAndPasswordFailed, failed");
                showWaitProgressBar(false);
                mValidationText.setText(CameraErrors.generateCamErrorMsg(getActivity(), response));
                mValidationText.setVisibility(View.VISIBLE);
                ((CameraSetupActivity)getActivity()).showDebugInfo(response);
            } else {
                mRetriedTimes++;
                LogUtils.println(TAG, "onPostSSIDAndPasswordFailed, auto retry times=" + mRetriedTimes);

                // Rebind the process to the camera's Wi-Fi before retrying
                DeviceSetupHelper.unbindProcessFromWifi(getActivity());
                // The retry is posted only after the unbind and the rebind have been called.
                DeviceSetupHelper.bindProcessToWifi(getActivity());

                // Each retry re-reads the field the same way handleJoinButton does.
                String password = mPasswordEditText.getText().toString();
                // Each retry uses a new SetupManager with this fragment as the listener, so the
                // next result comes back through these same two callbacks.
                SetupManager manager = new SetupManager();

                if(isWepMode == false) {
                    Setup details = new Setup();
                    details.setPassword(password);
                    details.setSSID(mSSIDName);
                    manager.postSSIDAndPassword(details,this);
                    ((CameraSetupActivity)getActivity()).showDebugInfo(details);

                } else {
                    Setup1 wepDetails1 = new Setup1();
                    wepDetails1.setSSID(mSSIDName);
                    wepDetails1.setPassword(password);
                    wepDetails1.setSecurityProtocol(SECURITY_PROTOCOL_WEP);
                    wepDetails1.setWepOpen(isWepOpen);
                    manager.postSSIDAndPassword(wepDetails1,this);
                    ((CameraSetupActivity)getActivity()).showDebugInfo(wepDetails1);
                }
            }
        }
    }
}
