package com.renriza.mobilesdk;

/**
 * Receives decoded audio (16-bit little-endian PCM in bbuffer, 8 or 16 kHz) and the connection
 * type of the audio stream.
 */
public interface AudioListener {
    void audioUpdated(short[] sbuffer, byte[] bbuffer, int len, boolean is8K);

    void audioConnTypeUpdated(int connType);
}
