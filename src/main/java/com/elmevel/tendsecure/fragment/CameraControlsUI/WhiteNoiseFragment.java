package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.SpeakerCapabilities;
import com.renriza.mobilesdk.SpeakerSettings;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCWhiteNoiseEvent;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Camera control for the device's white noise playback. It uses the base class's title, on/off
 * toggle and volume seek bar.
 */
public class WhiteNoiseFragment extends CameraControlsBaseFragment
    implements View.OnClickListener  {

    private SpeakerSettings mSpeakerSettings;


    /* *************************************************************************
     *  Method: onCreate
     *  Description: Initialize the object and read the passed arguments
     * ************************************************************************* */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPassedArgument();
    }

    /* *************************************************************************
     *  Get passed argument
     ************************************************************************* */
    public void getPassedArgument() {
        // retrieve the passed params
        Bundle args = getArguments();

        // Without arguments mDevice is left unset, and initDeviceSpeakerSettings then returns
        // early.
        if (args != null) {
            // get device alias
            String deviceAlias = args.getString("deviceAlias");

            // get the device object
            mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        }
    }

    /* *************************************************************************
     *  Method: onActivityCreated
     *  Description: Initialize the speaker settings of the device
     * ************************************************************************* */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the base class's seek bar and toggle exist when the
        // settings are applied.
        initDeviceSpeakerSettings(mDevice);
    }

    /* ***************************************************************************
        Method: initDeviceSpeakerSettings
        Description: Get the speaker capabilities of the device. Enable or disable
        the seekbar and toggle controls of the playback in the UI based on device
        capabilities and settings.
     *************************************************************************** */
    public void initDeviceSpeakerSettings(Device device) {
        if (device == null) {
            return;
        }

        // get the speaker capabilities of this device
        SpeakerCapabilities speakerCapabilities = device.getCapabilities().getSpeakerCapabilities();

        // When playback is unsupported the controls are disabled at volume 0. The toggle gets no
        // click listener, so it can never start playback.
        if (speakerCapabilities == null ||
                !speakerCapabilities.isPlaybackSupported()) {
            // if we encounter any of the above, we won't be enabling the white noise player.
            setUiControlsState(false, 0);
        } else {
            // Get the volume max value
            int maxVolume = speakerCapabilities.getVolumeMax();
            // Set the max value of the seekbar to the volume max value
            mControlSeekBar.setMax(maxVolume);

            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            // The click listener is attached only here, once speaker settings are known. This
            // keeps mSpeakerSettings non-null whenever toggleWhiteNoise runs.
            if (mSpeakerSettings != null) {
                mControlToggle.setOnClickListener(this);
                setUiControlsState(isWhiteNoiseEnabled(), mSpeakerSettings.getVolume());
            }
        }
    }

    /* *************************************************************************
     *  Method: onCreateView
     *  Description: Return View object of this fragment
     * ************************************************************************* */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Called after the base view is created, since it writes to the base class's title and
        // toggle views.
        initViews();
        return rootView;
    }

    /* *************************************************************************
     * Method: initViews
     * Description: Set the title and toggle icon of the controls
     ************************************************************************* */
    public void initViews() {
        mControlTitle.setText(getString(R.string.white_noise));

        mControlToggle.setText(getString(R.string.icon_on_off));
    }

    @Override
    protected void OnChangeAnalogValue(int value) {
        // The seek bar value is sent unchanged as the device volume, within the range set from
        // getVolumeMax.
        DeviceUpdateUtil.SHARED_INSTANCE.updateSpeakerVolume(mDevice, value);
    }

    @Override
    public void showTimerPickerDialog() {
        // Do nothing.
    }

    @Override
    public void onClick(View view) {
        // Only the toggle icon has this listener attached, so other ids are ignored.
        switch(view.getId()) {
            case R.id.camera_controls_toggle_icon:
                toggleWhiteNoise();
                break;
        }
    }

    private boolean isWhiteNoiseEnabled() {
        return DeviceUpdateUtil.SHARED_INSTANCE.isPlaybackEnabled(mDevice);
    }

    private void toggleWhiteNoise() {
        // Playback state is read from the device on every click rather than cached. The UI always
        // shows the stored speaker volume, not the seek bar position.
        if (isWhiteNoiseEnabled()) {
            DeviceUpdateUtil.SHARED_INSTANCE.stopPlayback(mDevice);
            EventBus.getDefault().post(new CCWhiteNoiseEvent(false));
            setUiControlsState(false, mSpeakerSettings.getVolume());
        } else {
            DeviceUpdateUtil.SHARED_INSTANCE.startPlayback(mDevice);
            EventBus.getDefault().post(new CCWhiteNoiseEvent(true));
            setUiControlsState(true, mSpeakerSettings.getVolume());
        }
    }
}
