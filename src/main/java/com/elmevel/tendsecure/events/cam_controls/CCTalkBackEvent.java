package com.elmevel.tendsecure.events.cam_controls;

/**
 * Event is posted to tell if we are allowed to talk back
 */
public class CCTalkBackEvent {

    private boolean isTalkback;
    private boolean isChangeMicColor;

    /**
     * The first flag is the talk back state; the second is an independent flag read through
     * isChangedMicColor.
     */
    public CCTalkBackEvent(boolean value, boolean isChangeMicColor) {
        this.isTalkback = value;
        this.isChangeMicColor = isChangeMicColor;
    }

    public boolean isTalkback() {
        return this.isTalkback;
    }

    public boolean isChangedMicColor() {
        return isChangeMicColor;
    }
}
