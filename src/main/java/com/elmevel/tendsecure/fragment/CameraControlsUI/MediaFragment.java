/*
 * Runs the capture button for the live camera view. In camera mode a tap takes a snapshot with a
 * shutter sound; in video mode it starts or stops recording through the shared
 * TendVideoPlayerUtil. This fragment registers as the RecordStatusListener, so recording callbacks
 * update the timer text and the button icon. CCCameraVideoToggleEvent from the EventBus switches
 * the button between modes and saves the chosen mode to preferences. Event delivery is tied to
 * onStart and onStop, and the MediaActionSound is released in onDestroy.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCCameraVideoToggleEvent;
import com.elmevel.tendsecure.listener.RecordStatusListener;
import com.elmevel.tendsecure.util.AppAudioPlayer;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.view.CamVideoToggleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MediaFragment extends Fragment implements View.OnClickListener, RecordStatusListener {
    /**
     * Shown when recording starts and after it stops, so each new recording's timer begins from
     * zero.
     */
    private static final String RECORD_TIME_ZERO = "0:00";
    
    private ImageView mCaptureImg;
    private CamVideoToggleView mCamVideoToggleView;
    private boolean mIsSnapshotMode = false;
    private TextView mRecordTimerText;
    private boolean mIsRecording = false;
    private TextView mNoAudioTextView;
    private MediaActionSound mActionSound;
    
    @Subscribe
    public void onEvent(CCCameraVideoToggleEvent event) {
        // Mode strings are compared ignoring case. Any value other than these two leaves the UI
        // and the saved mode unchanged.
        if (event.getMode().equalsIgnoreCase("camera_mode")) {
            
            mCaptureImg.setImageResource(R.drawable.photo_off);
            mRecordTimerText.setVisibility(View.INVISIBLE);
            SharedPrefsHelper.setSnapShotMode(getActivity(), true);
            
        }
        else if (event.getMode().equalsIgnoreCase("video_mode")) {
            
            mCaptureImg.setImageResource(R.drawable.video_off);
            mRecordTimerText.setVisibility(View.VISIBLE);
            // The recorder may already be running when the user switches back to video mode, so
            // the icon shows its real state.
            if (TendVideoPlayerUtil.SHARED_INSTANCE.isRecording()) {
                mCaptureImg.setImageResource(R.drawable.video_on);
            }
            else {
                mCaptureImg.setImageResource(R.drawable.video_off);
            }
            
            SharedPrefsHelper.setSnapShotMode(getActivity(), false);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSavedSettings();
    }
    
    private void getSavedSettings() {
        mIsSnapshotMode = SharedPrefsHelper.getSnapShotMode(getActivity());
        // Both values are read before the views exist and are applied later in
        // handleInitialSettings.
        mIsRecording = TendVideoPlayerUtil.SHARED_INSTANCE.isRecording();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        initViews(view);
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // The guard stops a second register call when onStart runs again while this instance is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop means mode events sent while the fragment is stopped are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActionSound != null) {
            mActionSound.release();
            mActionSound = null;
        }
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleInitialSettings();
    }
    
    private void handleInitialSettings() {
        // Snapshot mode takes priority: the timer stays hidden even if a recording is in progress.
        mCamVideoToggleView.checkInitialState();
        if (mIsSnapshotMode) {
            mCaptureImg.setImageResource(R.drawable.photo_off);
            mRecordTimerText.setVisibility(View.INVISIBLE);
        }
        else if (mIsRecording) {
            mCaptureImg.setImageResource(R.drawable.video_on);
            mRecordTimerText.setVisibility(View.VISIBLE);
            // Re-attaches this fragment to a recording that started earlier, so timer and stop
            // callbacks reach the new views.
            TendVideoPlayerUtil.SHARED_INSTANCE.setRecordStatusListener(this);
        }
        else {
            mCaptureImg.setImageResource(R.drawable.video_off);
            mRecordTimerText.setVisibility(View.VISIBLE);
        }
    }
    
    private void initViews(View rootView) {
        mNoAudioTextView = (TextView) rootView.findViewById(R.id.no_audio_text_view);
        mCamVideoToggleView = (CamVideoToggleView) rootView.findViewById(R.id.cam_video_toggle);
        mRecordTimerText = (TextView) rootView.findViewById(R.id.record_timer);
        mCaptureImg = (ImageView) rootView.findViewById(R.id.capture_image);
        mCaptureImg.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_image:
                handleImageCapture();
                break;
            default:
                break;
        }
    }
    
    private void handleImageCapture() {
        // Both checks read the current toggle mode. A tap acts only when the mode is CAMERA_MODE
        // or VIDEO_MODE; any other value does nothing.
        if (mCamVideoToggleView.getToggleMode().equals(CamVideoToggleView.MODE.CAMERA_MODE)) {
            takeSnapShot();
        }
        if (mCamVideoToggleView.getToggleMode().equals(CamVideoToggleView.MODE.VIDEO_MODE)) {
            recordVideo();
        }
    }
    
    private void takeSnapShot() {
        TendVideoPlayerUtil.SHARED_INSTANCE.takeSnapShot();
        playShootSound();
        // Saves snapshot mode so that a later handleInitialSettings opens in camera mode.
        SharedPrefsHelper.setSnapShotMode(getActivity(), true);
    }
    
    private void recordVideo() {
        if (!TendVideoPlayerUtil.SHARED_INSTANCE.isRecording()) {
            // The notice is shown when recording starts while app audio is not playing, and hidden
            // when it is.
            if(!AppAudioPlayer.isPlayingAudio()){
                mNoAudioTextView.setVisibility(View.VISIBLE);
            }
            else{
                mNoAudioTextView.setVisibility(View.INVISIBLE);
            }
            // Passing this registers the fragment for the onRecord* callbacks below.
            TendVideoPlayerUtil.SHARED_INSTANCE.startRecording(this);
            
            mCaptureImg.setImageResource(R.drawable.video_on);
            mRecordTimerText.setVisibility(View.VISIBLE);
        }
        else {
            mNoAudioTextView.setVisibility(View.INVISIBLE);
            TendVideoPlayerUtil.SHARED_INSTANCE.stopRecording();
            mCaptureImg.setImageResource(R.drawable.video_off);
            mRecordTimerText.setVisibility(View.INVISIBLE);
        }
    }
    
    private void playShootSound() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // Skipped when the notification stream volume is 0, so a muted device stays silent.
        if (volume != 0) {
            // MediaPlayer.create returns null if the file cannot be opened, so the sound is simply
            // skipped in that case.
            MediaPlayer _shootMP = MediaPlayer.create(getActivity(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (_shootMP != null) {
                _shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Each shot creates its own player, which is released when playback completes.
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                _shootMP.start();
            }
        }
    }
    
    private void playRecordSound() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            // Created lazily and reused for later calls until onDestroy releases it.
            if (mActionSound == null) {
                mActionSound = new MediaActionSound();
            }
            // Chooses the start or stop sound from the recorder's state at the moment the callback
            // runs, not from which callback called it.
            if (!TendVideoPlayerUtil.SHARED_INSTANCE.isRecording()) {
                mActionSound.play(MediaActionSound.START_VIDEO_RECORDING);
            }
            else {
                mActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
            }
        }
    }
    
    @Override
    public void onRecordStarted() {
        // Callbacks can arrive after the fragment is detached, so they are ignored unless the
        // activity is alive and the fragment is added. UI changes are posted to the UI thread
        // because the callback may come from another thread.
        if (Utils.isActivityAlive(getActivity()) && isAdded()) {
            playRecordSound();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecordTimerText.setText(RECORD_TIME_ZERO);
                    mRecordTimerText.setVisibility(View.VISIBLE);
                    mCaptureImg.setImageResource(R.drawable.video_on);
                }
            });
        }
    }
    
    @Override
    public void onRecordStopped() {
        if (Utils.isActivityAlive(getActivity()) && isAdded()) {
            playRecordSound();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecordTimerText.setVisibility(View.INVISIBLE);
                    mRecordTimerText.setText(RECORD_TIME_ZERO);
                    mCaptureImg.setImageResource(R.drawable.video_off);
                }
            });
        }
    }
    
    @Override
    public void onRecordTimerText(final String strText) {
        if (Utils.isActivityAlive(getActivity()) && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // strText is final so the Runnable can capture it; the recorder supplies it
                    // already formatted.
                    mRecordTimerText.setText(strText);
                }
            });
        }
    }
    
    @Override
    public void onRecordTimeout() {
        if (Utils.isActivityAlive(getActivity()) && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only informs the user. This fragment does not change its own icon or timer
                    // here.
                    Toast.makeText(getActivity(), "Stop recording after limit", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
