/*
 * Asks the user to name the camera and sends that name to the camera, with an empty description
 * and the device's default time zone. The Next button or the keyboard Done key runs
 * goToWirelessNetworkSelection. It validates the trimmed name and checks the activity's camera
 * connection before showing the inline progress layout and posting through SetupManager, with this
 * fragment as listener. While the request is pending, Next is disabled; both callbacks hide the
 * progress and re-enable it. On success the screen moves to CamSetupWirelessNetworkFragment, and
 * on failure an error message appears. The camera picture is chosen from model checks on the
 * hosting CameraSetupActivity.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.Utils;

import java.util.TimeZone;

public class CamSetupNameCameraFragment extends Fragment
        implements TextWatcher, View.OnClickListener,
        SetupManager.onCameraNamePostListener {

    private EditText mCameraNameEditText;
    private TextView mValidationText;
    private String brandName;
    private View mProgressDialog;
    private Button nextButton;

    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true;
                goToWirelessNetworkSelection();
            }
            return handled;
        }
    };

    /**
     * Reads "brandKey" from the fragment arguments; brandName stays null when no arguments were
     * passed.
     */
    private void getPassedArguments() {
        Bundle bundle = getArguments();
        if (bundle != null)
            brandName = bundle.getString("brandKey");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cam_setup_name_your_camera, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressDialog = view.findViewById(R.id.progress_layout);
        mValidationText = (TextView) view.findViewById(R.id.camera_setup_validation_text);
        mCameraNameEditText = (EditText) view.findViewById(R.id.camera_setup_name_edit_text);
        mCameraNameEditText.setOnEditorActionListener(mEditTextActionListener);
        mCameraNameEditText.addTextChangedListener(this);
        displayCameraImage(view);
        TextView backArrowView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        nextButton = (Button) view.findViewById(R.id.camera_setup_next_button);
        backArrowView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * A null view falls back to getView(), so callers outside onViewCreated can refresh the image.
     * Lynx Indoor and Indoor2 show the front image, Lynx Solar and Pro show the solar image, and
     * any other model hides the view with GONE.
     */
    public void displayCameraImage(View view) {
        if (view == null)
            view = getView();

        ImageView cameraImage = (ImageView) view.findViewById(R.id.camera_image);
        if (isModelLynxIndoor() || isModelLynxIndoor2()) {
            cameraImage.setVisibility(View.VISIBLE);
            cameraImage.setImageResource(R.drawable.lynx_front);
        } else if (isModelLynxSolar() || isModelLynxPro()) {
            cameraImage.setVisibility(View.VISIBLE);
            cameraImage.setImageResource(R.drawable.lynx_solar_right_angle);
        } else
            cameraImage.setVisibility(View.GONE);

    }

    /**
     * Each model check casts the host to CameraSetupActivity, so it is valid only while the
     * fragment is attached to that activity.
     */
    public boolean isModelLynxIndoor() {
        CameraSetupActivity cameraSetupActivity = (CameraSetupActivity) getActivity();
        return cameraSetupActivity.isModelLynxIndoor();
    }

    public boolean isModelLynxIndoor2() {
        CameraSetupActivity cameraSetupActivity = (CameraSetupActivity) getActivity();
        return cameraSetupActivity.isModelLynxIndoor2();
    }

    public boolean isModelLynxSolar() {
        CameraSetupActivity cameraSetupActivity = (CameraSetupActivity) getActivity();
        return cameraSetupActivity.isModelLynxSolar();
    }

    public boolean isModelLynxPro() {
        CameraSetupActivity cameraSetupActivity = (CameraSetupActivity) getActivity();
        return cameraSetupActivity.isModelLynxPro();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setup_back_arrow:
                // The back arrow goes through the activity's back handling rather than popping the
                // back stack directly.
                getActivity().onBackPressed();
                break;
            case R.id.camera_setup_next_button:
                goToWirelessNetworkSelection();
                break;
            default:
                break;
        }
    }

    private void goToWirelessNetworkSelection() {
        String cameraName = mCameraNameEditText.getText().toString().trim();
        // The name is trimmed first, so "   " becomes "" and is rejected. When not connected to
        // the camera, nothing is posted and no message is shown.
        if (isValidInput(cameraName) && ((CameraSetupActivity) getActivity()).isConnectedToCam()) {
            showWaitProgressBar(true);
            postCameraName(cameraName);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the progress layout keeps its space.
     */
    private void showWaitProgressBar(boolean shouldShow) {
        if (shouldShow) {
            mProgressDialog.setVisibility(View.VISIBLE);
        } else if (mProgressDialog != null)
            mProgressDialog.setVisibility(View.INVISIBLE);

    }

    private void postCameraName(String cameraName) {
        SetupManager setup = new SetupManager();
        Setup cameraNameSetup = new Setup();
        cameraNameSetup.setCameraName(cameraName);
        cameraNameSetup.setDescription("");
        // Sends the device's zone ID, such as "Europe/London", as reported by
        // TimeZone.getDefault().
        String timezone = TimeZone.getDefault().getID();
        cameraNameSetup.setTimeZone(timezone);
        setup.postCameraName(cameraNameSetup, this);
        // Disabling Next keeps the name from being posted twice while a request is pending; both
        // callbacks re-enable it.
        nextButton.setEnabled(false);
        Utils.hideKeyboard(getActivity(), nextButton);
        ((CameraSetupActivity) getActivity()).showDebugInfo(cameraNameSetup);
    }


    private void proceedToNextFrag() {
        Utils.hideKeyboard(getActivity(), mCameraNameEditText);
        BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(), new CamSetupWirelessNetworkFragment(), "wirelessNetwork");
    }

    private boolean isValidInput(String name) {
        boolean isValid = false;
        if (Utils.isEmpty(name)) {
            showValidation(R.string.error_camera_name_cannot_be_empty);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void showValidation(int resId) {
        mValidationText.setText(getString(resId));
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
        // GONE collapses the message's space, so the layout closes up as soon as the user edits
        // the name.
        if (mValidationText != null)
            mValidationText.setVisibility(View.GONE);
    }

    @Override
    public void onCameraNamePostSucceeded(CameraResponse response) {
        // The callback is asynchronous, so the UI is only touched while Utils.isActivityAlive
        // accepts the activity; otherwise the response is dropped.
        if (Utils.isActivityAlive(getActivity())) {
            showWaitProgressBar(false);
            nextButton.setEnabled(true);
            proceedToNextFrag();
            ((CameraSetupActivity) getActivity()).showDebugInfo(response);
        }
    }

    @Override
    public void onCameraNamePostFailed(CameraResponse response) {
        // The progress is hidden and Next re-enabled so the user can retry, with a fixed message
        // instead of one built from the response.
        if (Utils.isActivityAlive(getActivity())) {
            showWaitProgressBar(false);
            nextButton.setEnabled(true);
            showValidation(R.string.error_camera_failed_set_name);
            ((CameraSetupActivity) getActivity()).showDebugInfo(response);
        }
    }
}
