package com.renriza.im;

/**
 * Told by MediaScanner when a file is known to the media store; msgResId is the string the caller
 * passed in, for a message to the user.
 */
public interface MediaScanListener {
    void scanCompleted(String path, int msgResId);
}
