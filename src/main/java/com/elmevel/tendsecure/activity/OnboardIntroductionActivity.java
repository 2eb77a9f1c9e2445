/*
 * Onboarding screen that, once created, slides the introductory fragment into its container
 * layout.
 */
package com.elmevel.tendsecure.activity;

import android.os.Bundle;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraSetupUI.IntroductoryFragment;

public class OnboardIntroductionActivity extends BaseFragmentActivity {

    /**
     * Tag of the introductory fragment, so the fragment manager can find it later.
     */
    private final static String INTRODUCTORY = "introductory";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_introduction);
        addOnBoardFeaturesFrag();
    }

    public void addOnBoardFeaturesFrag(){
        addIntroductoryPage();
    }
    
    public void addIntroductoryPage(){
    	addFragmentWithSlideInOutAnim(R.id.container, getSupportFragmentManager(), new IntroductoryFragment(), INTRODUCTORY);
    }
}
