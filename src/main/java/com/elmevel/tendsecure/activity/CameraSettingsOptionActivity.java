/*
 * Shows one camera setting screen, picked by a mode number in the launching intent. onCreate sets
 * up the action bar first, because the title view it finds is used when the extras are read and
 * showFragment sets the title. The extras bundle gives the mode, deviceId and deviceAlias. The
 * device values are passed on as arguments to the chosen fragment, which fills the container. The
 * activity stays registered with EventBus from the first onResume until onDestroy, and it closes
 * itself when a log-out finishes.
 */
package com.elmevel.tendsecure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.AudioAlertFragment;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.MotionDetectionFragment;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.NightVisionFragment;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.RotationFragment;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.SharingFragment;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.SubscriptionFragment;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.TimezoneFragment;
import com.elmevel.tendsecure.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraSettingsOptionActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Key of the Bundle extra in the launching intent; inside that bundle, MODE holds one of the
     * mode numbers below.
     */
    public static final String BUNDLE_KEY = "CAMERA_OPTION";

    public static final String MODE = "mode";

    /**
     * Mode numbers matched by showFragment; a missing MODE key reads as 0, which no case matches.
     */
    public static final int NIGHT_VISION_MODE = 1;
    public static final int TIME_ZONE_MODE = 2;
    public static final int ROTATION_MODE = 3;
    public static final int AUDIO_ALERT = 4;
    public static final int MOTION_DETECTION = 5;
    public static final int SHARING = 6;
    public static final int SUBSCRIPTION = 7;


    /**
     * Set by initActionBar; it stays null when there is no action bar, and setActionBarTitle then
     * does nothing.
     */
    private TextView mTitleTextView;

    private String deviceId;

    /**
     * getPassedExtras overwrites this default with the bundle value, which is null when the
     * "deviceAlias" key is absent.
     */
    private String deviceAlias = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_settings_options);
        // Must run before getPassedExtras so that mTitleTextView exists when showFragment sets the
        // title.
        initActionBar();
        getPassedExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, and EventBus refuses a second registration
        // of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here keeps the log-out subscription alive while the screen is paused
        // or stopped, so it can still close in the background.
        EventBus.getDefault().unregister(this);
    }

    /**
     * OnLogOutFinishedEvent is triggered after a
     * log-out; this screen is closed then.
     *
     * @param event OnLogOutFinishedEvent
     */
    @Subscribe
    public void onEvent(OnLogOutFinishedEvent event) {
        finish();
    }

    public void getPassedExtras() {
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        // Without the bundle no fragment is added and the container stays empty.
        if (bundle != null) {
            int mode_type = bundle.getInt(MODE);
            deviceId = bundle.getString("deviceId");
            deviceAlias = bundle.getString("deviceAlias");
            showFragment(mode_type);
        }
    }

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utils.setActionbarSettings(actionBar);
            View customActionBarView = actionBar.getCustomView();
            mTitleTextView = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);

            TextView backArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backArrowTextView.setOnClickListener(this);
        }
    }

    public void setActionBarTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
            // An empty or null title sets the text but does not hide the bar, so the bar keeps its
            // current visibility; the SUBSCRIPTION case relies on this path.
            if (title != null && !title.isEmpty())
                showActionBar(true);
        }
    }

    public void showActionBar(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Builds the fragment for a mode number; for example, mode 4 sets the "audio alerts" title and
     * shows an AudioAlertFragment whose arguments carry deviceId and deviceAlias. SUBSCRIPTION is
     * the one case that gets no arguments.
     */
    private void showFragment(int type) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceAlias", deviceAlias);

        switch (type) {
            case SHARING:
                setActionBarTitle(getString(R.string.sharing));
                fragment = SharingFragment.newInstance();
                fragment.setArguments(bundle);
                break;
            case SUBSCRIPTION:
                setActionBarTitle("");
                fragment = SubscriptionFragment.newInstance();
                break;
            case NIGHT_VISION_MODE:
                setActionBarTitle(getString(R.string.night_vision));
                fragment = new NightVisionFragment();
                fragment.setArguments(bundle);
                break;
            case TIME_ZONE_MODE:
                setActionBarTitle(getString(R.string.time_zone));
                fragment = new TimezoneFragment();
                fragment.setArguments(bundle);
                break;
            case ROTATION_MODE:
                setActionBarTitle(getString(R.string.rotation));
                fragment = new RotationFragment();
                fragment.setArguments(bundle);
                break;
            case AUDIO_ALERT:
                setActionBarTitle(getString(R.string.audio_alerts));
                fragment = new AudioAlertFragment();
                fragment.setArguments(bundle);
                break;
            case MOTION_DETECTION:
                setActionBarTitle(getString(R.string.motion_detection_text));
                fragment = new MotionDetectionFragment();
                fragment.setArguments(bundle);
                break;
        }

        // replace() is not added to the back stack, so this first screen does not make
        // onBackPressed pop anything.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops only entries that a fragment added to the back stack; with none left, the default
        // behaviour closes the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The back arrow is the only view given this listener.
        switch (view.getId()) {
            case R.id.actionbar_back_arrow:
                onBackPressed();
                break;
        }
    }
}
