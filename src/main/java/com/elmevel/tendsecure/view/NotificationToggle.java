/*
 * Shows and edits a device's push-notification flag as a two-position switch, with the right side
 * meaning on and the left side meaning off. setDevice must run first: it caches the device and its
 * service settings, creating any missing containers, and places the switch to match the stored
 * flag. A tap on the side not already selected moves the switch and calls toggle, which writes the
 * flag into the cached settings and asks DevicesManager to update the device, with this view as
 * the listener. If the update fails, the flag is inverted back and setDevice redraws the switch
 * from it.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DeviceServiceSettings;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.mobilesdk.NotificationSettings;
import com.elmevel.tendsecure.R;

public class NotificationToggle extends BaseToggleView implements DevicesManager.DeviceUpdateListener{

    private final static String TAG = NotificationToggle.class.getSimpleName();
    // notification settings containers
    private NotificationSettings mNotificationSettings = null;
    /**
     * Filled by setDevice from the device's mic settings and left null when the device has none;
     * toggle reads the notification settings from it, and the failure callback reverts the flag on
     * it.
     */
    private DeviceServiceSettings mServiceSettings = null;

    /**
     * OFF goes with the left position and ON with the right position, as onClick pairs them.
     */
    private enum MODE {
        OFF,
        ON
    }


    /**
     * Set only through setDevice; toggle does nothing while it is null.
     */
    private Device mDevice;
    public NotificationToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }
    
    public NotificationToggle (Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }
    
    public NotificationToggle (Context context){
        super(context);
        super.setTextForIcons(context.getString(R.string.toggle_off), context.getString(R.string.toggle_on));
    }
    
    /**
     * Only a tap on the side that is not already selected has an effect, so tapping the current
     * side never sends a redundant device update.
     */
    @Override
    public void onClick(View v) {


        switch(v.getId()) {
            case R.id.left_pos_icon:
                if(!getPosition().equals(POSITION.LEFTPOS)) {
                    LogUtils.println(TAG, "LEFT POSITION IS SELECTED");
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    toggle(MODE.OFF);
                }
                break;
            case R.id.right_pos_icon:
                if(!getPosition().equals(POSITION.RIGHTPOS)) {
                    LogUtils.println(TAG, "RIGHT POSITION IS SELECTED");
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    toggle(MODE.ON);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * A null device is stored but leaves the switch where it was; any later toggle then logs and
     * returns early.
     */
    public void setDevice(Device dev) {
        mDevice=dev;
        if ( mDevice != null ) {

            boolean isOn = false;
            MicSettings mMicSettings = mDevice.getSettings().getMicSettings();
            // Both caches are cleared first so that containers from a previously shown device
            // cannot be reused for this one.
            mServiceSettings = null;
            mNotificationSettings = null;
            
            if(mMicSettings != null) {
                mServiceSettings = mMicSettings.getDeviceServiceSettings();
                // A missing container is created and attached to the mic settings, so later reads,
                // including the one in toggle, find the same object instead of null.
                if (mServiceSettings == null) {
                    mServiceSettings = new DeviceServiceSettings();
                    mMicSettings.setDeviceServiceSettings(mServiceSettings);
                }
                if (mServiceSettings.getNotificationSettings() == null) {
                    mServiceSettings.setNotificationSettings(new NotificationSettings());
                }


                isOn = mServiceSettings.getNotificationSettings().isPushNotificationEnabled();
            }
            // When there are no mic settings, isOn stays false and the switch shows off.
            if (isOn) {
                setPosition(POSITION.RIGHTPOS);
                setBgColor(POSITION.RIGHTPOS);
            }
            else {
                setPosition(POSITION.LEFTPOS);
                setBgColor(POSITION.LEFTPOS);

            }
            
        }
        
    }
    
    /**
     * Changes the local flag before the server call; the outcome arrives later through
     * onDeviceUpdated or onDeviceUpdateFailed.
     */
    private void toggle(MODE mode) {
        if(mDevice == null) {
            LogUtils.println(TAG, "device is null");
            return;
        }
        DeviceCapabilities caps = mDevice.getCapabilities();
        DeviceSettings settings = mDevice.getSettings();


        // Both the settings and the capabilities must be present, although the capabilities are
        // not otherwise read here.
        if (settings != null && caps != null) {
            
            // The notification settings are re-read on each toggle. If mServiceSettings is null,
            // the field stays null from setDevice's reset, and the check below stops the toggle.
            if (mServiceSettings != null) {
                mNotificationSettings = mServiceSettings.getNotificationSettings();
            }

            // no notification settings available for this device (e.g. no mic settings)
            if (mNotificationSettings == null) {
                LogUtils.println(TAG, "notification settings are null");
                return;
            }
               
            if(mode.equals(MODE.OFF)) {
                LogUtils.println(TAG, "turning notification off");
                mNotificationSettings.setPushNotificationEnabled(false);
                // The flag is set before updateDevice, so the request carries the new value.
                DevicesManager.getInstance().updateDevice(mDevice, this);
            }
              
                
            else if(mode.equals(MODE.ON)) {
                LogUtils.println(TAG, "turning notification on");
                mNotificationSettings.setPushNotificationEnabled(true);
                DevicesManager.getInstance().updateDevice(mDevice, this);
            }   
        }
    }

    @Override
    public void onDeviceUpdated(String deviceMac) {
       LogUtils.println(TAG, "Device Successfully updated");
        
    }

    /**
     * Puts the push flag back, so the switch shows what the camera still has.
     */
    @Override
    public void onDeviceUpdateFailed(int errorCode, ErrorResponse errorResponse) {
       LogUtils.println(TAG, "Notification changes failed");
       // Example: switching on sets the flag to true; if the update fails, it is flipped back to
       // false, and setDevice then moves the switch to the left.
       NotificationSettings notificationSettings = mServiceSettings.getNotificationSettings();
       notificationSettings.setPushNotificationEnabled(!notificationSettings.isPushNotificationEnabled());
       setDevice(mDevice);
    }
}
