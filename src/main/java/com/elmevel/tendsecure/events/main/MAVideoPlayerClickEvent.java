package com.elmevel.tendsecure.events.main;

/**
 * Event to tell when we get a single tap or double tap event on the video player
 */
public class MAVideoPlayerClickEvent {

    private boolean isDoubleTap;
    private boolean isSingleTap;

    /**
     * Both arguments must be non-null because they are unboxed into primitive fields; nothing
     * stops both flags being true.
     */
    public MAVideoPlayerClickEvent(Boolean isDoubleTap, Boolean isSingleTap) {
        this.isDoubleTap = isDoubleTap;
        this.isSingleTap = isSingleTap;
    }

    public boolean isDoubleTap() {
        return isDoubleTap;
    }

    public boolean isSingleTap() {
        return isSingleTap;
    }

}
