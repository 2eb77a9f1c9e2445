package com.elmevel.tendsecure.events.main;

/**
 * Event to tell whether full screen mode is on or off
 */
public class MAOnEventFullScreenMode {

    private boolean _isfullScreen;

    /**
     * True means full screen; the value cannot change after construction.
     */
    public MAOnEventFullScreenMode(boolean isFullScreen) {
        this._isfullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return this._isfullScreen;
    }
}
