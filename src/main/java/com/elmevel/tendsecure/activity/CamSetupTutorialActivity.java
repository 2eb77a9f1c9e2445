/*
 * Hosts the first camera-setup tutorial page and passes on whether the flow began at the splash
 * screen. That flag, read from the launching intent, is forwarded to the fragment as an argument.
 * It also changes back navigation: from the splash flow, back opens the account screen and closes
 * this one instead of returning to the previous screen.
 */
package com.elmevel.tendsecure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupTutorialOneFragment;

public class CamSetupTutorialActivity extends BaseFragmentActivity {

    public static final String TUTORIAL_ONE = "tutorialOne";
    public static final String TUTORIAL_TWO = "tutorialTwo";

    public static final int RESULT_CODE_DONE = 1;
    public static final int RESULT_CODE_SKIP = 2;

    private boolean isFromSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_setup_tutorial);

        getPassedExtras();

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one, so adding again would duplicate it.
        if (savedInstanceState == null) {
            addCamSetupTutorialOneFrag();
        }
    }

    public void getPassedExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key leaves the flag false, because Bundle.getBoolean returns false for
            // absent keys.
            isFromSplash = bundle.getBoolean(SplashActivity.IS_FROM_SPLASH);
        }
    }

    public void addCamSetupTutorialOneFrag() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SplashActivity.IS_FROM_SPLASH, isFromSplash);

        CamSetupTutorialOneFragment fragment = new CamSetupTutorialOneFragment();
        fragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container, fragment, TUTORIAL_ONE);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Only the splash flow is rerouted to the account screen; any other start uses normal back
        // behaviour.
        if (!isFromSplash) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
