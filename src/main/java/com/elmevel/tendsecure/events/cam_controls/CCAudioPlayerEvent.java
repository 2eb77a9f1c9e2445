package com.elmevel.tendsecure.events.cam_controls;

/**
 * This event is posted to tell if the audio player is turned on or off
 */
public class CCAudioPlayerEvent {

    private boolean isReceivingAudio;

    /**
     * True means audio is being received; the value is fixed once constructed.
     */
    public CCAudioPlayerEvent(boolean value) {
        this.isReceivingAudio = value;
    }

    public boolean isReceivingAudio() {
        return this.isReceivingAudio;
    }
}
