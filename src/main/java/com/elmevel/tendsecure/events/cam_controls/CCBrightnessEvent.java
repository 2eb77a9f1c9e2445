package com.elmevel.tendsecure.events.cam_controls;

/**
 * Event is posted when the night light is turned on or off
 */
public class CCBrightnessEvent {
    private boolean isLightOn;

    public CCBrightnessEvent(boolean isLightOn) {
        this.isLightOn = isLightOn;
    }

    public boolean isLightOn() {
        return isLightOn;
    }
}
