/*
 * Shows one camera's live video full screen, with a row of control icons that each open a panel
 * fragment for that camera. The camera comes from the intent's "deviceAlias" extra, which is
 * looked up in DevicesManager during onCreate. If the camera is not found, or the user is not
 * logged in on resume, the activity closes. EventBus events from the panel fragments recolour the
 * icons: white means active and grey means idle. The open panel is kept in mCurrentActiveFragment,
 * saved by enum name across recreation, and reopened in onResume after the video is scheduled to
 * start.
 */
package com.elmevel.tendsecure.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.CamCapabilities;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.UiSettingsManager;
import com.renriza.mobilesdk.ViewModes;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.events.cam_controls.CCAudioPlayerEvent;
import com.elmevel.tendsecure.events.cam_controls.CCBrightnessEvent;
import com.elmevel.tendsecure.events.cam_controls.CCHideCamControls;
import com.elmevel.tendsecure.events.cam_controls.CCTalkBackEvent;
import com.elmevel.tendsecure.events.cam_controls.CCWhiteNoiseEvent;
import com.elmevel.tendsecure.events.main.OnRandomizedMinionTapEvent;
import com.elmevel.tendsecure.fragment.CameraControlsUI.AudioPlayerFragment;
import com.elmevel.tendsecure.fragment.CameraControlsUI.MediaFragment;
import com.elmevel.tendsecure.fragment.CameraControlsUI.NightLightFragment;
import com.elmevel.tendsecure.fragment.CameraControlsUI.RandomizedMinionSpeakFragment;
import com.elmevel.tendsecure.fragment.CameraControlsUI.TalkBackFragment;
import com.elmevel.tendsecure.fragment.CameraControlsUI.WhiteNoiseFragment;
import com.elmevel.tendsecure.util.AppAudioPlayer;
import com.elmevel.tendsecure.util.Constants;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.CameraToggle;
import com.elmevel.tendsecure.view.VideoPlayerGLSurface;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as the click listener for every icon and the action bar back arrow, and as the
 * listener for the UI settings request made in onCreate.
 */
public class CameraControlsActivity extends AppCompatActivity implements View.OnClickListener, UiSettingsManager.UiSettingsForDeviceRetrievalListener {
    private static final String TAG = CameraControlsActivity.class.getSimpleName();

    @BindView(R.id.microphone_icon)
    TextView _microphoneText;
    @BindView(R.id.music_icon)
    TextView _musicText;
    @BindView(R.id.brightness_icon)
    TextView _brightnessText;
    @BindView(R.id.random_minion_icon)
    TextView _randomMinionText;
    @BindView(R.id.speaker_icon)
    TextView _speakerText;
    @BindView(R.id.share_icon)
    TextView _shareText;

    @BindView(R.id.microphone_line)
    View _microphoneLine;
    @BindView(R.id.music_line)
    View _musicLine;
    @BindView(R.id.brightness_line)
    View _brightnessLine;
    @BindView(R.id.random_minion_line)
    View _randomMinionLine;
    @BindView(R.id.speaker_line)
    View _speakerLine;
    @BindView(R.id.share_line)
    View _shareLine;
    @BindView(R.id.camera_toggle)
    CameraToggle _cameraToggle;

    /**
     * The view fields below are looked up by id in initViews rather than bound with ButterKnife,
     * and are handed to TendVideoPlayerUtil in setVideoContainer.
     */
    private VideoPlayerGLSurface videoPlayerGLSurface;
    private TextView debugView;
    private View progressView;
    /**
     * Resolved from the intent by getPassedExtras. Nearly every other method reads it and treats
     * null as "no camera".
     */
    private Device mDevice;

    private FrameLayout mCameraControlsFragmentContainer;
    /**
     * The control whose panel is currently shown, or null when no panel is open. switchFragment
     * sets or clears it, and it is written to and read from the saved-instance Bundle.
     */
    private ControlFragment mCurrentActiveFragment;

    private static final String CURRENT_ACTIVE_FRAGMENT = "currentActiveFragment";

    /**
     * Built on the thread that creates the activity, so the delayed video start runs on the UI
     * thread. onPause clears it so that a start posted in onResume cannot fire after the activity
     * has paused.
     */
    private final Handler mVideoStartHandler = new Handler();

    /**
     * Opens the talkback help dialog only while the stored "talkback help shown" flag is false.
     * Once that flag is set elsewhere, tapping the microphone just switches the panel.
     */
    public void showTalkbackTutorialOverlay() {
        if (!SharedPrefsHelper.getTalkbackHelpShownStatus(this)) {
            Utils.showDialog(getSupportFragmentManager(), 2);
        }
    }

    /**
     * Fired by the talkback panel. A true value paints the microphone icon white, and false paints
     * it grey.
     */
    @Subscribe
    public void onEvent(CCTalkBackEvent talkBackEvent) {
        setMicrophoneColor(talkBackEvent.isChangedMicColor());
    }

    /**
     * Despite the parameter name, this only drives the microphone icon colour, with true giving
     * white and false giving grey.
     */
    public void setMicrophoneColor(boolean isWhiteNoiseOn) {
        if (isWhiteNoiseOn) {
            _microphoneText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
        } else {
            _microphoneText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
        }
    }

    /**
     * Mirrors whether audio is being received from the camera onto the speaker icon.
     */
    @Subscribe
    public void onEvent(CCAudioPlayerEvent audioEvent) {
        setSpeakerColor(audioEvent.isReceivingAudio());
    }

    /**
     * The minion icon stays white while the minion button is held down and turns grey again on the
     * action-up event.
     */
    @Subscribe
    public void onEvent(OnRandomizedMinionTapEvent randomizedMinionEvent) {
        if (randomizedMinionEvent.isActionUp()) {
            _randomMinionText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
        } else {
            _randomMinionText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
        }
    }

    private void setSpeakerColor(boolean isReceivingAudio) {
        if (isReceivingAudio) {
            _speakerText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
        } else {
            _speakerText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
        }
    }

    /**
     * Mirrors the night light state onto the brightness icon.
     */
    @Subscribe
    public void onEvent(CCBrightnessEvent brightnessEvent) {
        setBrightnessColor(brightnessEvent.isLightOn());
    }

    private void setBrightnessColor(boolean isLightOn) {
        if (isLightOn) {
            _brightnessText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
        } else {
            _brightnessText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
        }
    }

    /**
     * Asks DeviceUpdateUtil for the current camera. It is used only in setupIcons to seed the
     * brightness icon colour before any event arrives.
     */
    public boolean isBrightnessEnabled() {
        boolean isBrightnessOn = false;
        if (DeviceUpdateUtil.SHARED_INSTANCE.isBrightnessEnabled(mDevice)) {
            isBrightnessOn = true;
        }
        return isBrightnessOn;
    }

    /**
     * Mirrors whether white noise playback is on onto the music icon.
     */
    @Subscribe
    public void onEvent(CCWhiteNoiseEvent whiteNoiseEvent) {
        setWhiteNoiseColor(whiteNoiseEvent.isWhiteNoiseOn());
    }

    public void setWhiteNoiseColor(boolean isWhiteNoiseOn) {
        if (isWhiteNoiseOn) {
            _musicText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
        } else {
            _musicText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
        }
    }

    /**
     * Only acts in landscape, where the icon layout and the camera toggle sit over the video. In
     * portrait the event is ignored. Each event flips their visibility, so two events restore the
     * original state.
     */
    @Subscribe
    public void onEvent (CCHideCamControls onCCHideCamControlsEvent) {
        if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            RelativeLayout iconLandscapeLayout = (RelativeLayout)findViewById(R.id.camera_controls_layout_land);
            CameraToggle cameraToggle = (CameraToggle)findViewById(R.id.camera_toggle);

            hideCameraControls(iconLandscapeLayout);
            hideCameraControls(cameraToggle);
        }
    }

    /**
     * Toggles between VISIBLE and INVISIBLE, so layout space is kept. Null views are skipped,
     * because the landscape layout id may not exist in portrait. The camera toggle is only flipped
     * for a two-camera device, so a toggle hidden as GONE in setupCameraToggle is never made
     * visible here.
     */
    public void hideCameraControls(View view) {
        if(view != null) {
            if((view.getId() != R.id.camera_toggle) || isROICapable(mDevice)) {
                if (view.getVisibility() == View.VISIBLE)
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the device's playback state as the white noise state. It only seeds the music icon
     * colour in setupIcons.
     */
    private boolean isWhiteNoiseEnabled() {
        boolean isWhiteNoiseOn = false;
        if(DeviceUpdateUtil.SHARED_INSTANCE.isPlaybackEnabled(mDevice)) {
            isWhiteNoiseOn = true;
        }
        return isWhiteNoiseOn;
    }

    /**
     * The order here matters. ButterKnife binding must come before anything touches the bound
     * views, and getPassedExtras sets mDevice, which initActionBar, initViews and the settings
     * request all read. The saved panel is restored first but is only shown later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_controls);
        ButterKnife.bind(this);
        restoreRetainedValues(savedInstanceState);

        // getPassedExtras returns null both when there are no extras and when the alias lookup
        // gives no device, so in either case the activity finishes without building its views.
        if (getPassedExtras() == null){
            finish();
        }
        else {
            resizeVideoPlayerView();

            initActionBar();
            initViews();
            // The UI settings request needs a device id, so it is skipped for a device without
            // one. The results come back to the two listener callbacks near the end of the class.
            if (mDevice != null && mDevice.getDeviceId() != null) {
                UiSettingsManager.getInstance().retrieveUiSettingsForDevice(mDevice.getDeviceId(), this);
            }
            showOverlayTutorialPage();


            Amplitude.getInstance()
                    .logEvent(Keys.amplitudeCameraControlView);
        }
    }

    /**
     * Opens the overlay tutorial dialog until the stored "overlay help shown" flag becomes true.
     */
    public void showOverlayTutorialPage() {
        if (!SharedPrefsHelper.getOverlayHelpShownStatus(this)) {
            Utils.showDialog(getSupportFragmentManager(), 1);
        }
    }
    /**
     * Runs in onCreate before the first layout, so the new height takes effect when the video area
     * is first measured. If the layout has no video_player_view, nothing happens.
     */
    public void resizeVideoPlayerView() {
        final RelativeLayout videoPlayerLayout = (RelativeLayout) findViewById(R.id.video_player_view);
        if (videoPlayerLayout != null) {
            videoPlayerLayout.getLayoutParams().height = Utils.getTendVideoHeight(this);
        }
    }

    /**
     * Reads back the panel name saved by onSaveInstanceState. A missing key gives a null string,
     * and the enum lookup then returns null, so no panel is reopened.
     */
    public void restoreRetainedValues(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentActiveFragment = ControlFragment.getControlFragment(savedInstanceState.getString
                    (CURRENT_ACTIVE_FRAGMENT));
        }
    }

    /**
     * This callback is called only when there is a saved instance that is previously
     * saved by using onSaveInstanceState(). We restore some state in onCreate(),
     * while we can optionally restore other state here, possibly usable after onStart() has completed.
     * The savedInstanceState Bundle is same as the one used in onCreate().
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This repeats the lookup from onCreate with the same Bundle, so mCurrentActiveFragment
        // ends up with the same value.
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentActiveFragment = ControlFragment.getControlFragment(savedInstanceState.getString
                (CURRENT_ACTIVE_FRAGMENT));
    }

    /**
     * Saves the open panel as its enum name. When no panel is open, the key is left out, and a
     * restore then produces null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (mCurrentActiveFragment != null) {
            savedInstanceState.putString(CURRENT_ACTIVE_FRAGMENT, mCurrentActiveFragment.name());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * In landscape the action bar is hidden entirely so the video fills the screen. In portrait
     * its custom view is restyled with a black background and the camera's display name, and the
     * back arrow is wired to onClick, which finishes the activity.
     */
    public void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                actionBar.hide();
            }
            else {
                Utils.setActionbarSettings(actionBar);

                View customActionBarView = actionBar.getCustomView();
                customActionBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.tend_black));
                TextView actionBarTitle = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
                actionBarTitle.setAllCaps(false);
                actionBarTitle.setTypeface(Utils.getTendTypeface(this, Constants.FONT_H1_EXCEPTION));
                setTitle(actionBarTitle);

                TextView backArrow = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
                backArrow.setOnClickListener(this);
            }
        }
    }

    /**
     * Takes a TextView, so it does not override Activity.setTitle. It only writes the title when
     * both the view and the device are present.
     */
    public void setTitle(TextView actionBarTitle){
        if (actionBarTitle != null && mDevice != null) {
            actionBarTitle.setText(mDevice.getSettings().getDisplayName());
        }
    }

    /**
     * Sets mDevice as a side effect and returns it. onCreate relies on that assignment, and the
     * "deviceAlias" key is the same one later passed to each panel fragment.
     */
    public Device getPassedExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && DevicesManager.getInstance() != null) {
            String deviceAlias = extras.getString("deviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            return mDevice;
        }
        return null;
    }

    /**
     * mDevice must already be set, because the zoomable GL surface, the icon visibility and the
     * camera toggle all depend on it.
     */
    public void initViews() {
        videoPlayerGLSurface = (VideoPlayerGLSurface) findViewById(R.id.glSurfaceView);
        if (videoPlayerGLSurface != null){
            videoPlayerGLSurface.setZoomAndPanEnabled(true);
            videoPlayerGLSurface.setDevice(mDevice);
        }
        progressView = findViewById(R.id.orgami_progress_layout);
        debugView = (TextView) findViewById(R.id.debug_view);
        setupIcons();
        setupCameraToggle(mDevice);
    }

    /**
     * Each icon routes to onClick. The speaker, music and brightness icons get their starting
     * colour from the current state instead of waiting for the first event. The minion icon and
     * its line are removed with GONE when the device cannot do minion speak.
     */
    public void setupIcons() {
        mCameraControlsFragmentContainer = (FrameLayout) findViewById(R.id.camera_controls_fragment_container);
        _microphoneText.setOnClickListener(this);
        _randomMinionText.setOnClickListener(this);
        _speakerText.setOnClickListener(this);
        setSpeakerColor(AppAudioPlayer.isPlayingAudio());
        _musicText.setOnClickListener(this);
        setWhiteNoiseColor(isWhiteNoiseEnabled());
        _brightnessText.setOnClickListener(this);
        setBrightnessColor(isBrightnessEnabled());
        _shareText.setOnClickListener(this);

        if (!Utils.isMinionSpeakCapable(mDevice)) {
            _randomMinionText.setVisibility(View.GONE);
            _randomMinionLine.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the device to the toggle and removes it from the layout unless the device has two
     * cameras.
     */
    private void setupCameraToggle(Device device) {
        if (_cameraToggle != null) {
            _cameraToggle.setDevice(mDevice);
            if (!isROICapable(device)) {
                _cameraToggle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks capabilities, then camera capabilities, then view modes, returning false at the first
     * null. Only a camera count of exactly 2 counts as capable, so a count of 1 or 3 returns
     * false.
     */
    public boolean isROICapable(Device device) {
        boolean isROICapable = false;

        if (device != null) {
            DeviceCapabilities deviceCapabilities = device.getCapabilities();
            if (deviceCapabilities != null) {
                CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
                if (camCapabilities != null && camCapabilities.getViewModes() != null) {
                    ViewModes viewMode = camCapabilities.getViewModes();
                    if (viewMode != null) {
                        if (viewMode.getCams() == 2) {
                            isROICapable = true;
                        }
                    }
                }
            }
        }

        return isROICapable;
    }

    /**
     * Events are received only between onStart and onStop. The isRegistered check stops the
     * activity from being registered twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Leaves full-screen video mode and marks the surface hidden. Removing all callbacks cancels a
     * startVideo still waiting from onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
       TendVideoPlayerUtil.SHARED_INSTANCE.setSurfaceVisibleState(false);
        TendVideoPlayerUtil.SHARED_INSTANCE.setFullScreenMode(false);
        mVideoStartHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Closes the activity if the session ended while it was in the background. Otherwise it
     * rebinds the video views, starts video after 300 ms, and reopens any saved panel.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!AuthenticationManager.getInstance().isLoggedIn()) {
            finish();
        } else {
            TendVideoPlayerUtil.SHARED_INSTANCE.setFullScreenMode(true);
            setVideoContainer();
            startVideoOnPostDelayed(300);
            restoreFragmentInstance();
        }
    }

    /**
     * mDevice is checked when the delayed task runs, not when it is posted.
     */
    public void startVideoOnPostDelayed(int milliSec){
        mVideoStartHandler.postDelayed(()->{
            if (mDevice != null) {
                TendVideoPlayerUtil.SHARED_INSTANCE.startVideo(mDevice);
            }
    },(milliSec));
    }

    /**
     * Pairs with the registration in onStart, so icon colour events that arrive while the activity
     * is stopped are not delivered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        LogUtils.println(TAG, "on Stop");
    }

    /**
     * Points the shared player at this activity's surface, progress view and debug view. It runs
     * on every resume because onPause set the surface to hidden.
     */
    public void setVideoContainer() {
        TendVideoPlayerUtil.SHARED_INSTANCE.setVideoContainer(this, videoPlayerGLSurface, progressView, null);
        TendVideoPlayerUtil.SHARED_INSTANCE.setSurfaceVisibleState(true);
        TendVideoPlayerUtil.SHARED_INSTANCE.setDebugView(debugView);
    }

    /**
     * switchFragment toggles, so if the restored fragment is already added when this runs, only
     * its selection line and position are restored.
     */
    public void restoreFragmentInstance() {
        // Runs on every resume, so a panel that is still attached after a pause gets its selection
        // line and position reapplied instead of being toggled shut.
        if (mCurrentActiveFragment != null) {
            Fragment existing = getFragmentManager().findFragmentByTag(mCurrentActiveFragment.name());
            if (existing != null && existing.isAdded()) {
                setFragmentVisibility(mCurrentActiveFragment);
            } else {
                switchFragment(mCurrentActiveFragment);
            }
        }
    }

    /**
     * The up arrow behaves like the system back button, which also pops a panel added to the back
     * stack by switchFragment.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Each icon maps to exactly one ControlFragment, and tapping the same icon again closes its
     * panel, because switchFragment toggles. The microphone tap also may show the talkback
     * tutorial.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.microphone_icon:
                switchFragment(ControlFragment.TALK_BACK_FRAGMENT);
                showTalkbackTutorialOverlay();
                break;
            case R.id.random_minion_icon:
                switchFragment(ControlFragment.RANDOM_MINION_SPEAK_FRAGMENT);
                break;
            case R.id.speaker_icon:
                switchFragment(ControlFragment.AUDIO_PLAYER_FRAGMENT);
                break;
            case R.id.music_icon:
                switchFragment(ControlFragment.WHITE_NOISE_FRAGMENT);
                break;
            case R.id.brightness_icon:
                switchFragment(ControlFragment.BRIGHTNESS_FRAGMENT);
                break;
            case R.id.share_icon:
                switchFragment(ControlFragment.SHARE_FRAGMENT);
                break;
            case R.id.actionbar_back_arrow:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fragments are tagged and back-stacked under the enum name, which is how a later call finds
     * and closes the same panel. Tapping a different icon replaces the current panel in the single
     * container. For example, opening WHITE_NOISE while TALK_BACK is shown swaps the fragment and
     * moves the line to the music icon.
     */
    public void switchFragment(ControlFragment controlFragment) {
        Log.d(TAG, String.format("switchFragment: tag: %s", controlFragment));

        // The selection line and, in landscape, the container position are applied before the
        // transaction. When the panel is being closed, the line is cleared again just below.
        setFragmentVisibility(controlFragment);

        // First, get a reference to the fragment
        Fragment targetFragment = getFragmentManager().findFragmentByTag(controlFragment.name());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);

        // If the fragment exists and is already visible, hide it.
        if ((targetFragment != null) && targetFragment.isVisible()) {
            Log.d(TAG, "Fragment already visible: " + controlFragment);
            // Removing the visible panel closes it, and clearing mCurrentActiveFragment means it
            // is not reopened on resume or after recreation.
            transaction.remove(targetFragment);

            setSelectedLineVisibility(null);
            transaction.commit();
            mCurrentActiveFragment = null;
        } else {  // fragment not yet created or not visible: create a new one and show it
            Fragment f = null;
            // New panels are only created when a device is known, since every panel receives the
            // device alias as its argument.
            if (mDevice != null) {
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putString("deviceAlias", mDevice.getDeviceAlias());

                switch (controlFragment) {
                    case TALK_BACK_FRAGMENT:
                        f = new TalkBackFragment();
                        f.setArguments(fragmentBundle);
                        break;
                    case RANDOM_MINION_SPEAK_FRAGMENT:
                        f = new RandomizedMinionSpeakFragment();
                        f.setArguments(fragmentBundle);
                        break;
                    case AUDIO_PLAYER_FRAGMENT:
                        f = new AudioPlayerFragment();
                        f.setArguments(fragmentBundle);
                        break;
                    case WHITE_NOISE_FRAGMENT:
                        f = new WhiteNoiseFragment();
                        f.setArguments(fragmentBundle);
                        break;
                    case BRIGHTNESS_FRAGMENT:
                        f = new NightLightFragment();
                        f.setArguments(fragmentBundle);
                        break;
                    case SHARE_FRAGMENT:
                        f = new MediaFragment();
                        f.setArguments(fragmentBundle);
                        break;

                }

                // replace removes whatever panel is in the container. The back stack entry lets
                // the back button close the panel instead of leaving the activity.
                transaction.replace(R.id.camera_controls_fragment_container, f, controlFragment.name());
                transaction.addToBackStack(controlFragment.name());
                transaction.commit();
                mCurrentActiveFragment = controlFragment;
            }
        }
    }

    /**
     * Portrait only moves the selection line. Landscape also repositions the panel container next
     * to its icon.
     */
    private void setFragmentVisibility(ControlFragment controlFragment) {
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            setFragmentVisibilityLandscape(controlFragment);
        } else {
            setSelectedLineVisibility(controlFragment);
        }
    }

    private void setFragmentVisibilityLandscape(ControlFragment controlFragment) {
        setSelectedLineVisibility(controlFragment);

        // The icon layout in landscape is 5 segments.  Make the fragment container the same height as the icon
        // layout and the fragment line up with 1st, 3rd, 5th, 7th, 9th segment top
        calculateTop(controlFragment);
    }

    /**
     * Every line is reset first, so at most one line is visible, and passing null clears them all.
     * The music and brightness lines are reset to GONE and the others to INVISIBLE, so only the
     * INVISIBLE ones keep their layout space. The minion line is GONE when the device cannot do
     * minion speak.
     */
    private void setSelectedLineVisibility(ControlFragment controlFragment) {
        if (Utils.isMinionSpeakCapable(mDevice)) {
            _randomMinionLine.setVisibility(View.INVISIBLE);
        } else {
            _randomMinionLine.setVisibility(View.GONE);
        }

        _microphoneLine.setVisibility(View.INVISIBLE);
        _speakerLine.setVisibility(View.INVISIBLE);
        _shareLine.setVisibility(View.INVISIBLE);
        _musicLine.setVisibility(View.GONE);
        _brightnessLine.setVisibility(View.GONE);

        if (controlFragment != null) {
            switch (controlFragment) {
                case TALK_BACK_FRAGMENT:
                    _microphoneLine.setVisibility(View.VISIBLE);
                    break;
                case RANDOM_MINION_SPEAK_FRAGMENT:
                    _randomMinionLine.setVisibility(View.VISIBLE);
                    break;
                case AUDIO_PLAYER_FRAGMENT:
                    _speakerLine.setVisibility(View.VISIBLE);
                    break;
                case WHITE_NOISE_FRAGMENT:
                    _musicLine.setVisibility(View.VISIBLE);
                    break;
                case BRIGHTNESS_FRAGMENT:
                    _brightnessLine.setVisibility(View.VISIBLE);
                    break;
                case SHARE_FRAGMENT:
                    _shareLine.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * SHARE is aligned to the bottom of the landscape icon layout. Every other panel drops that
     * rule and gets a top margin computed from the container height after the next layout pass.
     */
    private void calculateTop(ControlFragment controlFragment) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCameraControlsFragmentContainer.getLayoutParams();
        if (ControlFragment.SHARE_FRAGMENT == controlFragment) {
            // align the bottom of the fragment container with the bottom of the icon layout
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.icon_layout_landscape);
            mCameraControlsFragmentContainer.setLayoutParams(params);
            Log.d(TAG, String.format("calculateTop aligning %s to bottom of icon layout", controlFragment.name()));
        }
        else {
            // Passing 0 as the anchor clears the ALIGN_BOTTOM rule that a previous SHARE panel may
            // have set.
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0); // reset

            ViewTreeObserver vto = mCameraControlsFragmentContainer.getViewTreeObserver();
            if (vto.isAlive()) {
                // The container height is only valid after layout, so the margin is set in a
                // one-shot global layout listener.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = mCameraControlsFragmentContainer.getViewTreeObserver();
                        // Removing the listener first keeps it to one run, because the
                        // setLayoutParams call below triggers another layout pass.
                        obs.removeOnGlobalLayoutListener(this);

                        int totalHeight = mCameraControlsFragmentContainer.getHeight();

                        // The container height is split into 10 equal segments by integer division,
                        // so any remainder is dropped. For example, a height of 503 gives a
                        // segment of 50, which puts the random minion fragment at a top margin of
                        // 100 and the audio player at 200.
                        int segment = totalHeight / 10;
                        Log.d(TAG, String.format("calculateTop %s totalHeight=%d, segment=%d ", controlFragment.name(), totalHeight, segment));
                        // Panels line up with the icon layout in steps of two segments, from 0 for
                        // TALK_BACK to 8 segments for BRIGHTNESS. SHARE never reaches this
                        // listener.
                        switch (controlFragment) { // Note: All of these need to be a multiple of "segment"
                            case TALK_BACK_FRAGMENT:
                                params.topMargin = 0;
                                break;
                            case RANDOM_MINION_SPEAK_FRAGMENT:
                                params.topMargin = segment * 2;
                                break;
                            case AUDIO_PLAYER_FRAGMENT:
                                params.topMargin = segment * 4;
                                break;
                            case WHITE_NOISE_FRAGMENT:
                                params.topMargin = segment * 6;
                                break;
                            case BRIGHTNESS_FRAGMENT:
                                params.topMargin = segment * 8;
                                break;

                            default:
                                break;
                        }
                        mCameraControlsFragmentContainer.setLayoutParams(params);
                    }
                });
            }
        }
    }

    // UiSettingsManager.UiSettingsForDeviceRetrievalListener
    // ------------------------------------------------------
    @Override
    public void onUiSettingsForDeviceRetrievalSucceeded(String s) {
    }

    /**
     * Both retrieval callbacks take no action in this activity.
     */
    @Override
    public void onUiSettingsForDeviceRetrievalFailed(String s, int i, ErrorResponse errorResponse) {
    }

    /**
     * Closes the activity as soon as logout completes, while onResume covers a logout that
     * happened while it was stopped.
     */
    @Subscribe
    public void onEvent(OnLogOutFinishedEvent onLogOutFinishedEvent) {
        finish();
    }

    /**
     * Each name is used as the fragment tag, the back stack name and the saved-state string, so
     * renaming a constant changes all three.
     */
    private enum ControlFragment
    {
        TALK_BACK_FRAGMENT,
        RANDOM_MINION_SPEAK_FRAGMENT,
        AUDIO_PLAYER_FRAGMENT,
        WHITE_NOISE_FRAGMENT,
        BRIGHTNESS_FRAGMENT,
        SHARE_FRAGMENT;

        /**
         * Maps each constant's name back to the constant. The six entries match the six constants.
         */
        private static Map<String,ControlFragment> stringMap = new HashMap<>();
        static {
            stringMap.put(TALK_BACK_FRAGMENT.name(), TALK_BACK_FRAGMENT);
            stringMap.put(RANDOM_MINION_SPEAK_FRAGMENT.name(), RANDOM_MINION_SPEAK_FRAGMENT);
            stringMap.put(AUDIO_PLAYER_FRAGMENT.name(), AUDIO_PLAYER_FRAGMENT);
            stringMap.put(WHITE_NOISE_FRAGMENT.name(), WHITE_NOISE_FRAGMENT);
            stringMap.put(BRIGHTNESS_FRAGMENT.name(), BRIGHTNESS_FRAGMENT);
            stringMap.put(SHARE_FRAGMENT.name(), SHARE_FRAGMENT);
        }

        /**
         * Unlike valueOf, an unknown or null string returns null instead of throwing, which
         * restoreRetainedValues relies on when no panel was saved.
         */
        public static ControlFragment getControlFragment(String str) {
            return stringMap.get(str);
        }
    }
}
