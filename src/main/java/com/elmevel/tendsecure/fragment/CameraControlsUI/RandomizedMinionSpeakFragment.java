/*
 * Provides a talk button that plays the "random:minion" audio track on a device, plus a slider for
 * the device's speaker volume. The device comes from the "deviceAlias" argument in onCreate.
 * onCreateView sets the title and icon, attaches the touch listener and sizes the slider from the
 * speaker capability. onActivityCreated hides the timer. On touch-down, firmware below the
 * threshold gets an upgrade dialog; otherwise playback is requested with this fragment as the
 * status listener. The toggle stays disabled and white until the track reports STARTED or the
 * request fails, which re-enables it in grey. Each change posts an OnRandomizedMinionTapEvent.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.renriza.mobilesdk.AudioTrackStatus;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SpeakerCapabilities;
import com.renriza.mobilesdk.SpeakerSettings;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.main.OnRandomizedMinionTapEvent;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class RandomizedMinionSpeakFragment extends CameraControlsBaseFragment implements DevicesManager.AudioTrackStatusListener {

    private static final String TAG = RandomizedMinionSpeakFragment.class.getSimpleName();
    /**
     * The same track id is requested on every tap.
     */
    private static final String TRACK_ID = "random:minion";
    /**
     * Firmware 1.00.08, with two digits for each part of the version. See isUpgradeFW.
     */
    private static final int FW_THRESHOLD = 10008;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArgument();
    }

    public void getPassedArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceAlias = bundle.getString("deviceAlias");
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideTimer();
    }

    /**
     * Only ACTION_DOWN acts. Returning true consumes every touch event, so the toggle's normal
     * click handling never runs.
     */
    private View.OnTouchListener _randomMinionTouchListener = (view, motionEvent) -> {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // True here means playback was requested, so the toggle is disabled until a status
                // callback re-enables it.
                boolean talkAlreadyPlayed = playRandomMinionVoice();
                if (talkAlreadyPlayed) {
                    setColorOn(true);
                }
                break;
        }

        return true;
    };

    private void initViews() {
        mControlTitle.setText(getString(R.string.minion_speak));
        mControlToggle.setText(getString(R.string.icon_talk_back_minion));
        mControlToggle.setOnTouchListener(_randomMinionTouchListener);

        initSeekBar(mControlSeekBar);
    }

    private void initSeekBar(SeekBar speakerVolumeSeek) {

        // Without a device or speaker capability the slider keeps its default range and progress.
        if(mDevice == null) return;

        SpeakerCapabilities speakerCapabilities = mDevice.getCapabilities().getSpeakerCapabilities();

        if (speakerCapabilities == null)
            return;

        int volumeMax = speakerCapabilities.getVolumeMax();

        SpeakerSettings speakerSettings = mDevice.getSettings().getSpeakerSettings();
        // Volume shows 0 when the device has no speaker settings.
        int volume = 0;
        if (speakerSettings != null) {
            volume = speakerSettings.getVolume();
        }

        speakerVolumeSeek.setMax(volumeMax);
        speakerVolumeSeek.setProgress(volume);
    }

    private void setColorOn(boolean on) {

        // When the activity is not alive, nothing changes and no event is posted.
        if (!Utils.isActivityAlive(getActivity()))
            return;

        // The toggle is disabled while on, which blocks repeat taps until playback starts or
        // fails.
        mControlToggle.setEnabled(!on);

        if (on) {
            mControlToggle.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_white));
            // The event carries the opposite of on: false when the button goes busy, true when it
            // is usable again.
            EventBus.getDefault().post(new OnRandomizedMinionTapEvent(false));
        } else {
            mControlToggle.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_grey));
            EventBus.getDefault().post(new OnRandomizedMinionTapEvent(true));
        }

    }

    public void hideTimer() {
        mControlRemainingTimeIcon.setVisibility(View.INVISIBLE);
        mControlRemainingTimeText.setVisibility(View.INVISIBLE);
    }

    /**
     * @return true if playback of the audio track was requested
     */
    private boolean playRandomMinionVoice() {
        boolean isTalking = false;
        boolean isFWUpgrade = isUpgradeFW();
        if (isFWUpgrade) {
            showFwUpgradeDialog();
        } else {
            // Passing this registers the fragment for the status callbacks below.
            DevicesManager.getInstance().playAudioTrack(mDevice.getDeviceId(), TRACK_ID, this);
            isTalking = true;
        }
        return isTalking;
    }

    private void showFwUpgradeDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_firmware_upgrade)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok_txt), null)
                .show();
    }

    private boolean isUpgradeFW() {
        // The first three parts of the version count two digits each: "1.00.12" becomes 10012,
        // "3.0.1" 30001 and "2.1" 20100, so only versions before 1.00.08 show the upgrade dialog
        // instead of playing.
        String[] parts = mDevice.getHardware().getFirmwareVersion().split("\\.");
        int itemNumber = 0;
        for (int i = 0; i < 3; i++)
            itemNumber = itemNumber * 100 + (i < parts.length ? Integer.valueOf("0" + parts[i].replaceAll("[^0-9]", "")) : 0);
        // Any value below 10008, such as 10007 from "1.00.07", means the upgrade dialog is shown
        // instead of playback.
        return itemNumber < FW_THRESHOLD;
    }

    @Override
    protected void OnChangeAnalogValue(int value) {
        super.OnChangeAnalogValue(value);
        // The slider value is sent unchanged as the new speaker volume, within 0 to the
        // capability's maximum.
        DeviceUpdateUtil.SHARED_INSTANCE.updateSpeakerVolume(mDevice, value);
    }

    @Override
    public void showTimerPickerDialog() {
        // intentionally left empty
    }

    @Override
    public void onAudioTrackStatusChanged(String trackID, AudioTrackStatus status) {
        LogUtils.println(TAG, "audio track status " + status.name());
        // Only STARTED re-enables the toggle; every other status is just logged.
        if (AudioTrackStatus.STARTED == status) {
            setColorOn(false);
        }
    }

    @Override
    public void onAudioTrackStatusChangeFailed(int requestedStatus, ErrorResponse error) {
        // A failed request also re-enables the toggle, so it does not stay disabled.
        setColorOn(false);
    }
}
