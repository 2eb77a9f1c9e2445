/*
 * Drives the shared camera-control panel as a speaker control for a device. The device alias comes
 * from the fragment arguments. The toggle starts or stops app audio for that device and posts a
 * CCAudioPlayerEvent with the new state. The seek bar is scaled to the music stream's volume range
 * and sets that stream's volume when the user releases it. The remaining-time icon and text are
 * kept hidden in every state.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.mobilesdk.DevicesManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCAudioPlayerEvent;
import com.elmevel.tendsecure.util.AppAudioPlayer;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayerFragment extends CameraControlsBaseFragment implements View.OnClickListener {
    
    private AudioManager audioManager = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDevice stays null when there are no arguments or no DevicesManager instance. In that
        // case the toggle cannot start audio.
        getPassedArgument();
        initAndroidAudioManager();
    }
    
    public void initAndroidAudioManager() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }
    
    public void getPassedArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String mAlias = bundle.getString("deviceAlias");
            if (DevicesManager.getInstance() != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(mAlias);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds the shared view fields first. The
        // no-argument initViews below relies on those fields being set, so this order must stay.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkAudioPlayerInitialSettings();
        // setUiControlsState(true, …) makes the timer views visible, so they are hidden again
        // afterwards.
        hideTimer();
    }
    
    public void hideTimer() {
        mControlRemainingTimeIcon.setVisibility(View.INVISIBLE);
        mControlRemainingTimeText.setVisibility(View.INVISIBLE);
    }
    
    private void checkAudioPlayerInitialSettings() {
        
        // The max is set before setUiControlsState calls setProgress, so the current volume falls
        // inside the bar's range. For example, with a max of 15, volume 7 shows at about half.
        mControlSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        if (AppAudioPlayer.isPlayingAudio()) {
            setUiControlsState(true, currentVolume);
        }
        else {
            setUiControlsState(false, currentVolume);
        }
    }
    
    public void initViews() {
        mControlTitle.setText(getString(R.string.audio_speaker));
        mControlToggle.setText(getString(R.string.icon_power));
        mControlToggle.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_controls_toggle_icon:
                toggleSpeakerVolume();
                break;
            default:
                break;
        }
        
    }
    
    public void toggleSpeakerVolume() {
        // The volume is read before toggling, so the bar keeps showing the current music stream
        // level in either state.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        if (AppAudioPlayer.isPlayingAudio()) {
            AppAudioPlayer.SHARED_INSTANCE.stopAudio();
            EventBus.getDefault().post(new CCAudioPlayerEvent(false));
            setUiControlsState(false, currentVolume);
            
        }
        else {
            // Returning here leaves the UI and the timer untouched, because nothing was started.
            if (mDevice == null) {
                //no device to start audio for. Do not proceed further.
                return;
            }
            else {
                AppAudioPlayer.SHARED_INSTANCE.startAudio(mDevice.getDeviceAlias());
                EventBus.getDefault().post(new CCAudioPlayerEvent(true));
            }
            
            setUiControlsState(true, currentVolume);
        }
        
        hideTimer();
        
    }
    
    @Override
    public void showTimerPickerDialog() {
    
    }
    
    @Override
    protected void OnChangeAnalogValue(int value) {
        // Called from the base class when a seek-bar drag ends. The value is in the 0 to max range
        // set above. Flags 0 means no system volume UI or sound is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
    
}
