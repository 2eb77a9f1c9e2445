package com.elmevel.tendsecure.events.cam_controls;

/**
 * Event is posted to tell if the white noise is turned on or off
 */
public class CCWhiteNoiseEvent {
    boolean isWhiteNoiseOn;

    /**
     * The on or off state is fixed at construction and cannot change afterwards.
     */
    public CCWhiteNoiseEvent(boolean value) {
        isWhiteNoiseOn = value;
    }

    public boolean isWhiteNoiseOn() {
        return isWhiteNoiseOn;
    }
}
