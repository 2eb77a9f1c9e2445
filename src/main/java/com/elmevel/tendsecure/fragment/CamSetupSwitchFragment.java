/*
 * A setup step that waits for the user to flip the camera's switch, which counts as flipped once
 * APCamHelper.checkIsAPCam returns false. Pressing Done starts a CustomCountDownTimer that checks
 * on each tick and once more when it finishes. The first positive check hides the progress view
 * and replaces this fragment with the congratulation screen, while a negative final check shows a
 * toast and an error-coloured warning. The timer field doubles as the running flag and is set to
 * null whenever the timer stops or is cancelled.
 */
package com.elmevel.tendsecure.fragment;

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
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupStuartCongratulationFragment;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.APCamHelper;
import com.elmevel.tendsecure.util.CustomCountDownTimer;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

public class CamSetupSwitchFragment extends Fragment implements View.OnClickListener, FragmentOnBackPressedListener {

    private TextView mValidationText;
    private View mProgressDialog;

    /**
     * Non-null only while a check is running; onClick relies on this to ignore Done taps during a
     * check.
     */
    private CustomCountDownTimer mCountDownTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cam_setup_switch, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        Button doneButton = (Button) view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);

        TextView backTextView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        mProgressDialog = view.findViewById(R.id.progress_layout);

        mValidationText = (TextView) view.findViewById(R.id.validation_text);
        mValidationText.setText(getString(R.string.warning_flip_switch_msg));
        mValidationText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                if(mCountDownTimer == null) {
                    startSwitchCheckTimer();
                }
                break;

            case R.id.camera_setup_back_arrow:
                // The back arrow always just finishes the activity, unlike onBackPressed, which
                // may open AccountActivity first.
                this.getActivity().finish();
                break;
        }
    }

    private void checkIfSwitchFlipped() {
        // Stop the timer as soon as we detect switch is flipped
        if(isSwitchFlipped()) {
            // Cancelling and clearing the timer before moving on means later ticks from the same
            // run find the field null and do nothing.
            if( mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
                showWaitProgressBar(false);
                handleDoneButton();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the checks so that no tick or finish callback touches views or the fragment
        // manager after the view is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }

    public void startSwitchCheckTimer() {
        showWaitProgressBar(true);
        // Constructed with 8000 and 1000. The ticks poll the switch, and onFinish makes the last
        // decision if no tick saw it flipped.
        mCountDownTimer = new CustomCountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                checkIfSwitchFlipped();
            }

            @Override
            public void onFinish() {
                showWaitProgressBar(false);
                if(isSwitchFlipped()) {
                    handleDoneButton();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_double_check_switch), Toast.LENGTH_LONG).show();
                    mValidationText.setTextColor(ContextCompat.getColor(getActivity(), R.color.validation_error));
                    mValidationText.setText(getString(R.string.warning_switch_not_flipped));
                }
                // Cleared last so that Done can start a fresh check after a failed one.
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }


    public void showWaitProgressBar(boolean show) {
        if (show) {
            mProgressDialog.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the progress view's space in the layout.
            mProgressDialog.setVisibility(View.INVISIBLE);

        }
    }

    public void showValidation(int reId) {
        mValidationText.setText(getString(reId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    private boolean isSwitchFlipped() {
        return !APCamHelper.checkIsAPCam(getActivity());
    }

    public void handleDoneButton() {
        CamSetupStuartCongratulationFragment camSetupStuartCongratulationFragment = new CamSetupStuartCongratulationFragment();
        // Swaps the congratulation screen into R.id.container under its tag, with the slide
        // animation.
        BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(), camSetupStuartCongratulationFragment, "stuartCongratulation");

    }

    @Override
    public void onBackPressed() {
        // If setup was started from the splash screen, open AccountActivity
        if ( SharedPrefsHelper.isSetupFromSplash(getActivity()) ) {
            // Reset the flag
            SharedPrefsHelper.setSetupFromSplash(getActivity(), false);

            // Open AccountActivity on initial page 1
            final Bundle bundle = new Bundle();
            // The page number travels inside a nested Bundle under the extra "bundle", not as a
            // direct extra, so the receiver has to unpack it the same way.
            bundle.putInt("initialPage", 1);
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
}
