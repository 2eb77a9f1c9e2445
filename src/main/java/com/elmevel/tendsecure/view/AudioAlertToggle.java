/*
 * A two-sided Camera Control switch that turns a camera's audio alert events off (left) or on
 * (right). A tap moves the highlight, writes the new flag into the device's mic settings, sends
 * the device through DevicesManager.updateDevice with this view as listener, and posts a
 * CCAudioAlertToggleEvent on the default EventBus. setDevice has to be called first: it stores the
 * device and sets the side from the mic settings. Without it, taps still move the UI and post
 * events but update nothing. A failed update flips the flag back and re-syncs the switch from it.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCAudioAlertToggleEvent;

import org.greenrobot.eventbus.EventBus;

/*
   Custom Toggle Button for CameraControl toggling
   Audio Alert (On/ Off).
 */
public class AudioAlertToggle extends BaseToggleView implements DevicesManager.DeviceUpdateListener {

    private static final String TAG = AudioAlertToggle.class.getSimpleName();

    /**
     * String payloads for CCAudioAlertToggleEvent: OFF_MODE for the left side, ON_MODE for the
     * right.
     */
    public static final String OFF_MODE = "off_mode";
    public static final String ON_MODE = "on_mode";

    private enum MODE {
        OFF, ON
    }

    /**
     * Changed only through setToggleMode; the tap and device paths go by the base position
     * instead.
     */
    private MODE mMode;

    private Device mDevice;
    private DeviceCapabilities mDeviceCaps;
    private DeviceSettings mDeviceSettings;

    public AudioAlertToggle(Context context) {
        super(context);
        // Runs after super(), whose init inflates the icons; the left icon gets the off label, the
        // right one the on label.
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }

    public AudioAlertToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }

    public AudioAlertToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }

    public MODE getToggleMode() {
        return mMode;
    }

    public void setToggleMode(MODE mode) {
        mMode = mode;
    }

    @Override
    public void onClick(View v) {

        // Tapping the side that is already selected does nothing, so no duplicate update or event
        // is sent. The UI and event change before the device update finishes, and a failure puts
        // them back.
        switch (v.getId()) {
            case R.id.left_pos_icon:
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    LogUtils.println(TAG, "LEFT POSITION IS SELECTED");
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    // toggle runs before the post, so the device write has already been requested
                    // when subscribers hear of the change; the post still happens if no device is
                    // set.
                    toggle(MODE.OFF);
                    EventBus.getDefault().post(new CCAudioAlertToggleEvent(OFF_MODE));
                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    LogUtils.println(TAG, "RIGHT POSITION IS SELECTED");
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    toggle(MODE.ON);
                    EventBus.getDefault().post(new CCAudioAlertToggleEvent(ON_MODE));
                }
                break;
        }
    }

    public void setDevice(Device device) {
        this.mDevice = device;
        if (null == mDevice) {
            LogUtils.println(TAG, "device is null");
        } else {

            mDeviceCaps = mDevice.getCapabilities();
            mDeviceSettings = mDevice.getSettings();
            // Both must be non-null before the mic flag is read; otherwise the side stays as it
            // was.
            if (null != mDeviceSettings && null != mDeviceCaps) {

                try {
                    final boolean isEventsEnabled = mDeviceSettings.getMicSettings().isEventsEnabled();
                    LogUtils.println(TAG, "is audio Alert events enabled : " + isEventsEnabled);
                    // Enabled maps to the right (on) side, disabled to the left (off) side.
                    if (isEventsEnabled) {
                        setPosition(POSITION.RIGHTPOS);
                        setBgColor(POSITION.RIGHTPOS);
                    } else {
                        setPosition(POSITION.LEFTPOS);
                        setBgColor(POSITION.LEFTPOS);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void toggle(MODE mode) {
        if (null == mDevice) {
            LogUtils.println(TAG, "device is null");
        } else {

            // Re-read from mDevice on every tap rather than relying on what setDevice cached.
            mDeviceCaps = mDevice.getCapabilities();
            mDeviceSettings = mDevice.getSettings();
            if (null != mDeviceSettings && null != mDeviceCaps) {

                final MicSettings micSettings = mDeviceSettings.getMicSettings();
                if (mode.equals(MODE.OFF)) {
                    LogUtils.println(TAG, "audio alert off");
                    // The flag is set locally before the update call, which then reports back
                    // through onDeviceUpdated or onDeviceUpdateFailed.
                    micSettings.setEventsEnabled(false);
                    DevicesManager.getInstance()
                            .updateDevice(mDevice, this);
                } else if (mode.equals(MODE.ON)) {
                    LogUtils.println(TAG, "audio alert on");
                    micSettings.setEventsEnabled(true);
                    DevicesManager.getInstance()
                            .updateDevice(mDevice, this);
                }
            }
        }
    }

    @Override
    public void onDeviceUpdated(String deviceId) {
        LogUtils.println(TAG, "Device Successfully updated");
    }

    /**
     * This puts the mic setting back, so the toggle and the event show what the camera still has.
     */
    @Override
    public void onDeviceUpdateFailed(int errorType, ErrorResponse response) {
        LogUtils.println(TAG, "Audio Alert changes failed");
        final MicSettings micSettings = mDevice.getSettings().getMicSettings();
        // Negates whatever the flag holds now, which is the value toggle wrote: a failed turn-on
        // (true) becomes false, setDevice then moves the switch left and OFF_MODE is posted.
        micSettings.setEventsEnabled(!micSettings.isEventsEnabled());
        setDevice(mDevice);
        EventBus.getDefault().post(new CCAudioAlertToggleEvent(micSettings.isEventsEnabled() ? ON_MODE : OFF_MODE));
    }
}
