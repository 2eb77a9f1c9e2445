package com.renriza.im;

/**
 * Told by MediaWrapper when a recording file has been written completely.
 */
public interface RecordingListener {
    void scanMedia(String path);
}
