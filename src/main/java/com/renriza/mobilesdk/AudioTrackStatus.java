package com.renriza.mobilesdk;

/**
 * State of an audio track on the device's player, as reported to AudioTrackStatusListener.
 */
public enum AudioTrackStatus {
    STARTED
}
