/*
 * Shows a slider and on/off toggle for a device's night light. onCreate looks up the device named
 * by the "deviceAlias" argument. onCreateView sets the title and icon text. onActivityCreated then
 * sizes the slider from the first light capability and shows the current state and intensity from
 * the first light setting. A toggle tap switches the light through DeviceUpdateUtil, refreshes the
 * controls and posts a CCBrightnessEvent carrying the new state. Slider changes are sent to the
 * device as the new intensity.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LightCapabilities;
import com.renriza.mobilesdk.LightSettings;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCBrightnessEvent;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NightLightFragment extends CameraControlsBaseFragment implements View.OnClickListener {

    /**
     * Holds only index 0 of the device's light capability list, and stays null until
     * initDeviceLightSettings finds one; while null, isLightCapable is false and the toggle does
     * nothing.
     */
    private LightCapabilities mLightCapabilities;
    private LightSettings mLightSettings;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mDevice was resolved in onCreate, which runs before this; a null device leaves the
        // controls as the base view built them.
        initDeviceLightSettings(mDevice);
    }

    public void initDeviceLightSettings(Device device) {
        if (device != null) {
            List<LightCapabilities> lightCapabilitiesList = device.getCapabilities().getLightCapabilities();

            // With no light capabilities the controls show off with intensity 0, and no click
            // listener is attached to the toggle.
            if (lightCapabilitiesList == null || lightCapabilitiesList.isEmpty()) {
                setUiControlsState(false, 0);
                return;
            }

            mLightCapabilities = lightCapabilitiesList.get(0);

            if (mLightCapabilities == null)
                return;

            // Index 0 of the settings list is paired with index 0 of the capability list, so both
            // are assumed to describe the same light.
            mLightSettings = device.getSettings().getLightsSettings().get(0);

            int maxIntensity = mLightCapabilities.getIntensityMax();
            mControlSeekBar.setMax(maxIntensity);

            // The toggle listener is attached only here, so taps do nothing unless settings exist;
            // toggleNightLightBrightness reads their intensity.
            if (mLightSettings != null) {
                mControlToggle.setOnClickListener(this);
                setUiControlsState(isLightOn(), mLightSettings.getIntensity());
            }
        }
    }

    public boolean isLightOn() {
        // The on/off state comes from DeviceUpdateUtil for the device, not from the cached
        // mLightSettings.
        return DeviceUpdateUtil.SHARED_INSTANCE.isBrightnessEnabled(mDevice);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArgument();
    }

    public void getPassedArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one the creator of this fragment put in its arguments.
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

    public void initViews() {
        mControlTitle.setText(getString(R.string.nightlight_brightness));
        mControlToggle.setText(getString(R.string.icon_on_off));
    }

    @Override
    protected void OnChangeAnalogValue(int value) {
        // The slider value is forwarded unchanged, within 0 to the capability's maximum intensity
        // set as the slider's max.
        DeviceUpdateUtil.SHARED_INSTANCE.updateLightIntensity(mDevice, value);
    }

    @Override
    public void showTimerPickerDialog() {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_controls_toggle_icon:

                toggleNightLightBrightness();
                break;
        }
    }


    /**
     * Acts only for a NIGHTLIGHT-type light. The state is read before switching, so the UI and the
     * posted event both show the new state. The intensity shown is the cached setting value, not a
     * fresh read.
     */
    private void toggleNightLightBrightness() {
        if (isLightCapable()) {

            if (isLightOn()) {
                DeviceUpdateUtil.SHARED_INSTANCE.turnLightOff(mDevice);
                setUiControlsState(false, mLightSettings.getIntensity());
                EventBus.getDefault().post(new CCBrightnessEvent(false));
            } else {
                DeviceUpdateUtil.SHARED_INSTANCE.turnLightOn(mDevice);
                setUiControlsState(true, mLightSettings.getIntensity());
                EventBus.getDefault().post(new CCBrightnessEvent(true));
            }
        }
    }

    public boolean isLightCapable() {
        return mLightCapabilities != null && mLightCapabilities.getType() == LightCapabilities.Type.NIGHTLIGHT;
    }
}
