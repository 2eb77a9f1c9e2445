package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class represents the data of the capabilities of the microphone
 */
public class MicCapabilities {

    @Expose
    @SerializedName("events")
    private Boolean events;

    /**
     * The sensitivity bounds are returned boxed and are null when absent, unlike the events flag;
     * unbox with care.
     */
    @Expose
    @SerializedName("eventSensMin")
    private Integer eventSensMin;

    @Expose
    @SerializedName("eventSensMax")
    private Integer eventSensMax;

    @Expose
    @SerializedName("eventService")
    private DeviceServiceCapabilitiesSimple eventService;

    /**
     * Return true if the device microphone supports events
     * @return true if events are supported
     */
    public boolean isEventsSupported() {
        // An absent "events" key reads as false.
        return events == null ? false : events;
    }

    /**
     * Return the minimum sensitivity for microphone events
     * @return the minimum sensitivity
     */
    public Integer getEventSensMin() {
        return eventSensMin;
    }

    /**
     * Return the maximum sensitivity for microphone events
     * @return the maximum sensitivity
     */
    public Integer getEventSensMax() {
        return eventSensMax;
    }

    /**
     * Get the event service capabilities
     * @return the event service capabilities
     */
    public DeviceServiceCapabilitiesSimple getEventService() {
        return eventService;
    }

}
