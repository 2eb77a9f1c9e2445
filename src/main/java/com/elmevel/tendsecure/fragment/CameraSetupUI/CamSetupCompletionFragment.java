/*
 * Shows the final setup screen and waits for the user to flip the camera switch. The switch counts
 * as flipped once APCamHelper no longer reports the camera's access point. Done starts a timer
 * that checks on every tick and once more at the end. Success leads on through handleDoneButton,
 * and otherwise a toast asks the user to check the switch. The timer field is shared by clicks,
 * the timer callbacks and onDestroyView, so at most one wait runs at a time.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.APCamHelper;
import com.elmevel.tendsecure.util.CustomCountDownTimer;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

/**
 * A simple {@link Fragment} subclass.
 */
public class CamSetupCompletionFragment extends Fragment implements View.OnClickListener, FragmentOnBackPressedListener{

    /**
     * This is a layout view that is shown and hidden, not a dialog object.
     */
    private View mProgressDialog;
    private TextView mValidationText;
    private CustomCountDownTimer mCountDownTimer = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cam_setup_completion, container, false);
        initViews(v);

        return v;
    }

    /**
     * find views
     */
    public void initViews(View v){
        Button doneButton = (Button)v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);

        TextView backTextView = (TextView) v.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        mProgressDialog = v.findViewById(R.id.progress_layout);
        mValidationText = (TextView) v.findViewById(R.id.validation_text);
        mValidationText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.camera_setup_back_arrow:
                getActivity().finish();
                break;
            case R.id.done_button:
                // The null check ignores repeated Done taps while a wait is running.
                if (mCountDownTimer == null) {
                    startSwitchCheckTimer();
                }
                break;
            default:
                break;
        }
    }

    private void checkIfSwitchFlipped(){
        // on switch flipped, go to home screen
        if (isSwitchFlipped() && mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            showWaitProgressBar(false);
            handleDoneButton();
        }
    }

    public void startSwitchCheckTimer(){
        showWaitProgressBar(true);
        // onTick's millisUntilFinished shows these are milliseconds: checks every second for about
        // eight seconds, then onFinish makes a last check.
        mCountDownTimer = new CustomCountDownTimer(8000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                checkIfSwitchFlipped();
            }

            @Override
            public void onFinish() {
                showWaitProgressBar(false);
                // check one last time if switch is flipped
                if (isSwitchFlipped()) {
                    handleDoneButton();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_double_check_switch), Toast.LENGTH_LONG ).show();
                }
                // Cleared so a later Done tap can start a new wait.
                mCountDownTimer = null;
            }
        };

        mCountDownTimer.start();
    }

    public void showWaitProgressBar(boolean b) {
        if (b){
            mProgressDialog.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the progress layout's space, so the screen does not shift.
            mProgressDialog.setVisibility(View.INVISIBLE);
        }
    }

    public void showValidation(int reId) {
        mValidationText.setText(getString(reId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    /**
     *indicates if the phone is no longer connected to the camera's access point
     *@return boolean
     */
    private boolean isSwitchFlipped() {
        // Any state other than being on the camera's access point, including no network, counts as
        // flipped.
        return !APCamHelper.checkIsAPCam(getActivity());
    }

    public void handleDoneButton() {
        // if setup was started from splash then push the accountActivity screen
        if (SharedPrefsHelper.isSetupFromSplash(getActivity())) {
            SharedPrefsHelper.setSetupFromSplash(getActivity(), false);
            Bundle bundle = new Bundle();
            bundle.putInt("initialPage", 1);
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a running wait so its callbacks do not touch views after they are destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // Back skips the switch check and finishes right away.
        handleDoneButton();
    }
}
