package com.elmevel.tendsecure.listener;

/**
 * Progress of a video recording started through TendVideoPlayerUtil.startRecording. The calls
 * may come from a background thread.
 */
public interface RecordStatusListener {
    void onRecordStarted();

    void onRecordStopped();

    /**
     * The elapsed recording time, formatted for display.
     */
    void onRecordTimerText(String text);

    /**
     * The recording reached its time limit and was stopped.
     */
    void onRecordTimeout();
}
