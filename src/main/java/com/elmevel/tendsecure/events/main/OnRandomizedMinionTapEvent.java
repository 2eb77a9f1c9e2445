package com.elmevel.tendsecure.events.main;

/**
 * Event is posted with false when a minion phrase starts playing and with true when it is over
 */
public class OnRandomizedMinionTapEvent {
    private boolean isActionUp;

    public OnRandomizedMinionTapEvent(boolean isActionUp) {
        this.isActionUp = isActionUp;
    }

    public boolean isActionUp() {
        return isActionUp;
    }
}
