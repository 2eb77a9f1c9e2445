package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the data of the settings of the microphone
 */
public class MicSettings implements Cloneable {

    @Expose
    @SerializedName("enabled")
    private Boolean enabled;

    @Expose
    @SerializedName("codec")
    private String codec;

    @Expose
    @SerializedName("samples")
    private Integer samples;

    @Expose
    @SerializedName("eventsEnabled")
    private Boolean eventsEnabled;

    @Expose
    @SerializedName("eventSens")
    private Integer eventSensitivity;

    @Expose
    @SerializedName("eventService")
    private DeviceServiceSettings deviceServiceSettings;

    private boolean flagDefault = false;

    /**
     * Only deviceServiceSettings needs a deep copy; the other fields are immutable boxes or
     * Strings.
     */
    @Override
    protected MicSettings clone() {
        MicSettings cloned = null;
        try {
            cloned = (MicSettings)super.clone();
            if (deviceServiceSettings != null) {
                cloned.deviceServiceSettings = deviceServiceSettings.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            cloned = null;
        }
        return cloned;
    }

    /**
     * Verify if microphone is enabled.
     * @return true if the microphone is enabled
     */
    public boolean isEnabled() {
        return enabled == null ? false : enabled;
    }

    /**
     * Enable/Disable the microphone
     * @param enable true to enable microphone, otherwise false.
     */
    public void setEnabled(boolean enable) {
        // The null check guards the unboxing of enabled.
        if (enabled == null || enabled.booleanValue() != enable) {
            this.enabled = enable;
        }
    }

    /**
     * Get the mic codec.
     * @return the codec.
     */
    public String getCodec() {
        return codec;
    }

    /**
     * Set the mic codec
     * @param codec mic codec to set
     */
    public void setCodec(String codec) {
        // A null codec is ignored and leaves the current value in place.
        if (codec != null && !codec.equals(this.codec)) {
            this.codec = codec;
        }
    }

    /**
     * Get the number of samples for the microphone
     * @return the number of samples for the microphone
     */
    public Integer getSamples() {
        return samples;
    }

    /**
     * Set the number of samples for the microphone
     * @param s the number of samples for the microphone
     */
    public void setSamples(int s) {
        if (samples == null || samples.intValue() != s) {
            samples = s;
        }
    }

    /**
     * An absent key reads as false.
     */
    public boolean isEventsEnabled() {
        return eventsEnabled == null ? false : eventsEnabled.booleanValue();
    }

    /**
     * Enables or disables microphone events.
     * @param isEnabled true to enable microphone events.
     */
    public void setEventsEnabled(boolean isEnabled) {
        if (eventsEnabled == null || eventsEnabled.booleanValue() != isEnabled) {
            eventsEnabled = isEnabled;
        }
    }

    /**
     * An absent key reads as 0.
     */
    public int getEventSensitivity() {
        return eventSensitivity == null ? 0 : eventSensitivity.intValue();
    }

    /**
     * Unlike the other setters, this writes without comparing to the current value.
     */
    public void setEventSensitivity(int sens) {
        eventSensitivity = sens;
    }

    public DeviceServiceSettings getDeviceServiceSettings() {
        return deviceServiceSettings;
    }

    public void setDeviceServiceSettings(DeviceServiceSettings s) {
        deviceServiceSettings = s;
    }
}
