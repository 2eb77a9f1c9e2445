/*
 * A singleton enum that changes a device's settings and sends them to the device manager. Each
 * setter checks that the device is non-null, edits the settings object the device returns, then
 * calls DevicesManager.updateDevice with the whole device and this instance as the listener. The
 * manager reports back through onDeviceUpdated or onDeviceUpdateFailed, and both only log. The
 * query methods read the same settings objects and send nothing. mLightSettings and
 * mSpeakerSettings are overwritten by every light or speaker call, so they hold only the last
 * device touched by any caller.
 */
package com.elmevel.tendsecure.util;

import com.renriza.mobilesdk.AudioTrack;
import com.renriza.mobilesdk.CamCapabilities;
import com.renriza.mobilesdk.CamSettings;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceCapabilities;
import com.renriza.mobilesdk.DeviceServiceSettings;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LightCapabilities;
import com.renriza.mobilesdk.LightSettings;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.mobilesdk.NotificationCapabilities;
import com.renriza.mobilesdk.NotificationSettings;
import com.renriza.mobilesdk.Scheduler;
import com.renriza.mobilesdk.SpeakerCapabilities;
import com.renriza.mobilesdk.SpeakerSettings;

import java.util.List;

/**
 * The single enum constant gives one process-wide instance. Every update from every caller reports
 * to the same two callbacks, which have only a device id or an error to tell them apart.
 */
public enum DeviceUpdateUtil implements DevicesManager.DeviceUpdateListener {
    SHARED_INSTANCE;

    /**
     * Used as the start time of every single-run schedule built here, so a timer counts from the
     * moment the update is applied.
     */
    public static final String TIMER_START_TIME = "now";
    public final static String TAG = DeviceUpdateUtil.class.getSimpleName();
    /**
     * Scratch references, reassigned on each light or speaker call. Because the instance is
     * shared, they can point at another device's settings by the time a later call reads them.
     */
    private LightSettings mLightSettings;
    private SpeakerSettings mSpeakerSettings;

    /********
     * *******************************************************************************
     *
     * Update device settings common APIs
     *
     * *******************************************************************************
     *******/

    public void updateCameraName(Device mDevice, String name) {
        // getSettings() is assumed non-null. The name is written into the device's own settings
        // object, and the whole device is then sent, not just the changed field.
        if (mDevice != null) {
            DeviceSettings settings = mDevice.getSettings();
            settings.setDisplayName(name);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
        }
    }

    public void updateSpeakerVolume(Device mDevice, int value) {
        if (mDevice != null) {
            // The volume is written only when the device reports speaker capabilities. The speaker
            // settings object itself is not checked for null, and the value is passed on without a
            // range check.
            SpeakerCapabilities speakerCaps = mDevice.getCapabilities().getSpeakerCapabilities();
            if (speakerCaps != null) {
                SpeakerSettings settings = mDevice.getSettings().getSpeakerSettings();
                settings.setVolume(value);
                DevicesManager mgr = DevicesManager.getInstance();
                mgr.updateDevice(mDevice, this);
            }
        }
    }

    public void updateIRMode(Device mDevice, Device.IRMode mode) {
        if (mDevice != null) {
            DeviceSettings deviceSetting = mDevice.getSettings();
            CamSettings camSetting = deviceSetting.getCamSettings();
            // If the device has no camera settings, nothing is changed and no request is sent, and
            // the caller is not told.
            if (camSetting != null) {
                camSetting.setIrMode(mode);
                DevicesManager mgr = DevicesManager.getInstance();
                mgr.updateDevice(mDevice, this);
            }
        }
    }

    public void updateRotation(Device mDevice, Device.Rotation rotation) {
        if (mDevice != null) {
            DeviceSettings deviceSetting = mDevice.getSettings();
            CamSettings camSetting = deviceSetting.getCamSettings();
            if (camSetting != null) {
                camSetting.setRotation(rotation);
                DevicesManager mgr = DevicesManager.getInstance();
                mgr.updateDevice(mDevice, this);
            }
        }
    }

    public void updateMotionSensitivityLevel(Device mDevice, int level) {
        if (mDevice != null) {
            DeviceSettings deviceSetting = mDevice.getSettings();
            CamSettings camSetting = deviceSetting.getCamSettings();
            if (camSetting != null) {
                // The level is stored as given, with no bounds check, so the device side decides
                // what range it accepts.
                camSetting.setMotionSensitivity(level);
                DevicesManager mgr = DevicesManager.getInstance();
                mgr.updateDevice(mDevice, this);
            }
        }
    }

    public void updateMicSensitivityLevel(Device mDevice, int level) {
        if (mDevice != null) {
            DeviceSettings deviceSetting = mDevice.getSettings();
            MicSettings micSettings = deviceSetting.getMicSettings();
            if (micSettings != null) {
                // Sets the sound-event sensitivity. Like the camera setters, it sends only when
                // the microphone settings exist.
                micSettings.setEventSensitivity(level);
                DevicesManager mgr = DevicesManager.getInstance();
                mgr.updateDevice(mDevice, this);
            }
        }
    }

    public void turnLightOn(Device mDevice) {
        if (mDevice != null) {
            DeviceSettings settings = mDevice.getSettings();
            // Only the first entry of the light list is used. The list must hold at least one
            // entry, or get(0) throws before anything is sent.
            mLightSettings = settings.getLightsSettings().get(0);
            // The light is driven through PROGRAM mode with program ON, rather than switch state
            // ON. isBrightnessEnabled treats both forms as lit.
            mLightSettings.setSwitchState(LightCapabilities.SwitchState.PROGRAM);
            mLightSettings.setProgram(LightCapabilities.Program.ON);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
            LogUtils.println(TAG, "turing Light on");
        }
    }

    public void turnLightOff(Device mDevice) {
        if (mDevice != null) {
            DeviceSettings settings = mDevice.getSettings();
            mLightSettings = settings.getLightsSettings().get(0);
            mLightSettings.setSwitchState(LightCapabilities.SwitchState.PROGRAM);
            mLightSettings.setProgram(LightCapabilities.Program.OFF);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
            LogUtils.println(TAG, "turning Light off");
        }
    }

    public void updateLightIntensity(Device mDevice, int brightness) {
        if (mDevice != null) {
            DeviceSettings settings = mDevice.getSettings();
            mLightSettings = settings.getLightsSettings().get(0);
            // The brightness is stored unchecked. The switch state is left alone, so changing the
            // intensity does not turn the light on.
            mLightSettings.setIntensity(brightness);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
        }
    }

    public boolean isBrightnessEnabled(Device device) {
        boolean isEnabled = false;
        // With a null or empty light list this returns false. The device itself must be non-null,
        // because it is dereferenced before any check.
        if (device.getSettings().getLightsSettings() != null && device.getSettings().getLightsSettings().size() != 0) {
            mLightSettings = device.getSettings().getLightsSettings().get(0);
            // Examples: PROGRAM with ON gives true; switch state ON gives true whatever the
            // program is; PROGRAM with OFF gives false, as does any other switch state.
            if ((mLightSettings.getSwitchState() == LightCapabilities.SwitchState.PROGRAM) &&
                    (mLightSettings.getProgram() == LightCapabilities.Program.ON)) {
                isEnabled = true;
            } else if (mLightSettings.getSwitchState() == LightCapabilities.SwitchState.ON) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    public void startLightTimer(Device device, String times) {
        if (device != null) {
            // Expects times in 00:00:00 form, as the log line shows. It becomes a one-shot
            // schedule starting now on the first light.
            mLightSettings = device.getSettings().getLightsSettings().get(0);
            Scheduler lightSchedular = mLightSettings.getSchedule();
            lightSchedular.setStartTime(TIMER_START_TIME);
            lightSchedular.setStatus(Scheduler.Status.SINGLE_RUN);
            lightSchedular.setDuration(times);
            // Writes the scheduler back after editing it, so the change is set on the light
            // settings whether or not getSchedule returned a live object.
            mLightSettings.setSchedule(lightSchedular);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(device, this);
            LogUtils.println(TAG, "time in 00:00:00 : " + times);
        }
    }

    public void startPlayback(Device mDevice) {
        if (mDevice != null) {
            DeviceCapabilities deviceCaps = mDevice.getCapabilities();
            String track = null;
            // Always picks the first track in the device's playback list, so the list must be
            // non-empty. The speaker capabilities are not null-checked.
            List<AudioTrack> tracks = deviceCaps.getSpeakerCapabilities().getPlaybackTrackList();
            AudioTrack selectedAudioPlayback = tracks.get(0);
            track = selectedAudioPlayback.getId();
            DeviceSettings settings = mDevice.getSettings();
            mSpeakerSettings = settings.getSpeakerSettings();
            mSpeakerSettings.setPlaybackTrack(track);
            // Setting the track before the PLAY status means one update carries both, so the
            // device starts the chosen track.
            mSpeakerSettings.setPlaybackStatus(SpeakerSettings.PlaybackStatus.PLAY);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
            LogUtils.println(TAG, "playBack Started");
        }
    }

    public void stopPlayback(Device mDevice) {
        if (mDevice != null) {
            DeviceSettings settings = mDevice.getSettings();
            mSpeakerSettings = settings.getSpeakerSettings();
            // Only the status changes. The track chosen by startPlayback stays in the settings.
            mSpeakerSettings.setPlaybackStatus(SpeakerSettings.PlaybackStatus.STOP);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
            LogUtils.println(TAG, "playBack Stopped");
        }
    }

    public boolean isPlaybackEnabled(Device device) {
        boolean isEnabled = false;
        // Only PLAY counts as enabled, and missing speaker settings give false. As in
        // isBrightnessEnabled, the device must be non-null.
        if (device.getSettings().getSpeakerSettings() != null) {
            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            if (mSpeakerSettings.getPlaybackStatus() == SpeakerSettings.PlaybackStatus.PLAY) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * Starts the playback sleep timer; the timer value is in the format 00:00:00
     */
    public void startWhitenoiseTimer(Device device, String timer) {
        // Works like startLightTimer, but on the speaker's playback sleep timer, so playback stops
        // after the given duration from now.
        if (device != null) {
            mSpeakerSettings = device.getSettings().getSpeakerSettings();
            Scheduler whitenoiseScheduler = mSpeakerSettings.getPlaybackSleepTimer();
            whitenoiseScheduler.setStartTime(TIMER_START_TIME);
            whitenoiseScheduler.setStatus(Scheduler.Status.SINGLE_RUN);
            whitenoiseScheduler.setDuration(timer);
            mSpeakerSettings.setPlaybackSleepTimer(whitenoiseScheduler);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(device, this);
            LogUtils.println(TAG, "time in 00:00:00 : " + timer);
        }
    }

    public void setTimeZone(Device mDevice, String zoneId) {
        if (mDevice != null) {
            DeviceSettings deviceSetting = mDevice.getSettings();
            deviceSetting.setTimezone(zoneId);
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(mDevice, this);
        }
    }

    /**
     * Resends the settings unchanged. Use it after editing a device's settings objects directly;
     * the request is skipped when the settings are null.
     */
    public void updateDeviceSettings(Device device) {
        if (device != null && device.getSettings() != null) {
            DevicesManager mgr = DevicesManager.getInstance();
            mgr.updateDevice(device, this);
        }
    }

    /********
     * *******************************************************************************
     *
     * Update device settings specific to device type
     *
     *
     * *******************************************************************************
     *******/

    public boolean isNotificationSupported(Device device) {
        // Returns true only when both sides exist: the camera's motion-service notification
        // capabilities and the matching notification settings. At least one of email or push must
        // also be supported.
        boolean rtnFlag = false;
        if (device != null) {
            DeviceCapabilities deviceCaps = device.getCapabilities();
            if (deviceCaps != null) {
                CamCapabilities camCaps = deviceCaps.getCamCapabilities();
                if (camCaps != null && camCaps.getMotionServiceCapabilities() != null) {
                    NotificationCapabilities notificaitonCaps = camCaps.getMotionServiceCapabilities().getNotificationCapabilities();
                    if (notificaitonCaps != null) {
                        // The capabilities were null-checked on the way down, but getSettings() is
                        // not. A device with capabilities and null settings throws here.
                        CamSettings camSettings = device.getSettings().getCamSettings();
                        DeviceServiceSettings deviceServiceSettings = camSettings != null ? camSettings.getMotionServiceSettings() : null;
                        NotificationSettings notificationSettings = null;
                        if (deviceServiceSettings != null) {
                            notificationSettings = deviceServiceSettings.getNotificationSettings();
                        }
                        // First check if the device notification settings exist or not
                        if (notificationSettings != null) {
                            boolean isEmailNotificationSupported = notificaitonCaps.isEmailNotificationSupported();
                            boolean isPushNotificationSupported = notificaitonCaps.isPushNotificationSupported();
                            // Example: email unsupported and push supported gives true; both
                            // unsupported gives false even when the settings exist.
                            if (isEmailNotificationSupported || isPushNotificationSupported) {
                                rtnFlag = true;
                            }
                        }
                    }
                }
            }
        }
        return rtnFlag;
    }

    /**
     * Reports only the push flag; the email setting is not read. Any missing link in the settings
     * chain gives false.
     */
    public boolean isMobileNotificationEnabled(Device device) {
        boolean isenabled = false;
        if (device != null) {
            CamSettings camSettings = device.getSettings().getCamSettings();
            if (camSettings != null) {
                if (camSettings.getMotionServiceSettings() != null) {
                    if (camSettings.getMotionServiceSettings() != null) {
                        NotificationSettings nc = camSettings.getMotionServiceSettings().getNotificationSettings();
                        if (nc != null) {
                            isenabled = nc.isPushNotificationEnabled();
                        }
                    }
                }
            }
        }
        return isenabled;
    }

    /**
     * Only the push-notification flag is changed. The update is sent only when the capabilities
     * and the full settings chain down to the notification settings are all present.
     */
    public void turnOnNotifications(Device mDevice, boolean state) {
        if (mDevice != null) {
            DeviceCapabilities deviceCaps = mDevice.getCapabilities();
            DeviceSettings deviceSettings = mDevice.getSettings();
            if (deviceSettings != null && deviceCaps != null) {
                if (deviceSettings != null) {
                    CamSettings camSettings = deviceSettings.getCamSettings();
                    if (camSettings != null) {
                        DeviceServiceSettings serviceSettings = camSettings.getMotionServiceSettings();
                        if (serviceSettings != null) {
                            NotificationSettings ns = serviceSettings.getNotificationSettings();
                            if (ns != null) {
                                if (state) {
                                    ns.setPushNotificationEnabled(true);
                                } else {
                                    ns.setPushNotificationEnabled(false);
                                }
                                DevicesManager mgr = DevicesManager.getInstance();
                                mgr.updateDevice(mDevice, this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Event recording here is the camera's motion-enabled flag. A null device, null settings or
     * null camera settings all give false.
     */
    public boolean isEventRecordingEnabled(Device device) {
        boolean isenabled = false;

        if (device != null) {
            DeviceSettings deviceSettings = device.getSettings();
            if (deviceSettings != null) {
                CamSettings camSettings = deviceSettings.getCamSettings();
                if (camSettings != null) {
                    isenabled = camSettings.isMotionEnabled();
                }
            }
        }
        return isenabled;
    }

    /**
     * Unlike the query above, this assumes getSettings() is non-null. It toggles motion and sends
     * only when camera settings exist.
     */
    public void turnOnEventRecording(Device mDevice, boolean state) {
        if (mDevice != null) {
            DeviceSettings deviceSettings = mDevice.getSettings();
            CamSettings camSettings = deviceSettings.getCamSettings();
            if (camSettings != null) {
                if (state) {
                    camSettings.setMotionEnabled(true);
                } else {
                    camSettings.setMotionEnabled(false);
                }
                DevicesManager mgr = DevicesManager.getInstance();
                mgr.updateDevice(mDevice, this);
            }
        }
    }

    /**
     * Runs for every update sent by this class, whichever device or setting it was for. It only
     * logs, and no state is refreshed.
     */
    @Override
    public void onDeviceUpdated(String devId) {
        LogUtils.println(TAG, "Success");
    }

    @Override
    public void onDeviceUpdateFailed(int responseCode, ErrorResponse errorResponse) {
        // Only the first error's description is logged. When errorResponse is null or has no
        // errors, the empty string is logged instead.
        String errorDescription = "";
        if (errorResponse != null) {
            List<com.renriza.mobilesdk.Error> errorList = errorResponse.getErrors();
            if (errorList != null && !errorList.isEmpty()) {
                com.renriza.mobilesdk.Error error = errorList.get(0);
                errorDescription = error.getDescription();
            }
        }
        LogUtils.println(TAG, "Failed error => " + errorDescription);
    }
}
