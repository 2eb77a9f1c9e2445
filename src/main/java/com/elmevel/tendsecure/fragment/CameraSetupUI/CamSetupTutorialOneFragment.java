/*
 * First tutorial page, which forwards a splash-origin flag from its arguments to the second page.
 * Next opens page two. Skip and Back both end the activity, and from the splash screen they first
 * open the account screen. Only Skip also sets activity result 2.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.SplashActivity;

public class CamSetupTutorialOneFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only from the arguments, so it stays false if they are missing or lack the key.
     */
    private boolean isFromSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
    }

    public void getPassedArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            isFromSplash = bundle.getBoolean(SplashActivity.IS_FROM_SPLASH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cam_tutorial_one, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        Button button = (Button) view.findViewById(R.id.camera_setup_next_button);
        TextView skipText = (TextView) view.findViewById(R.id.cam_tutorial_skip);
        button.setOnClickListener(this);
        skipText.setOnClickListener(this);

        TextView backText = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cam_tutorial_skip:
                handleSkipButton(true);
                break;
            case R.id.camera_setup_next_button:
                goToTutorialTwo();
                break;
            case R.id.camera_setup_back_arrow:
                handleSkipButton(false);
                break;
            default:
                break;
        }
    }

    /**
     * The argument separates the two exits: Skip passes true and sets result 2; Back passes false
     * and leaves the result untouched.
     */
    public void handleSkipButton(boolean isSetActivityResult) {
        if (isFromSplash) {
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            startActivity(intent);
        }
        if(isSetActivityResult)
            getActivity().setResult(2);

        getActivity().finish();
    }

    public void goToTutorialTwo() {
        Bundle bundle = new Bundle();
        // The flag is copied forward, so page two decides the same way whether to open the account
        // screen.
        bundle.putBoolean(SplashActivity.IS_FROM_SPLASH, isFromSplash);
        CamSetupTutorialTwoFragment twoFragment = new CamSetupTutorialTwoFragment();
        twoFragment.setArguments(bundle);
        BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(),
                twoFragment, "tutorialTwo");
    }
}
