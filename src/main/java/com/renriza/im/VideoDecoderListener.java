package com.renriza.im;

import com.renriza.mobilesdk.DecodedVideoFrameData;

/**
 * Output of VideoDecoder, called on its worker thread.
 */
public interface VideoDecoderListener {
    void decodedVideoDataUpdated(DecodedVideoFrameData decodedVideoFrameData);

    void videoSizeUpdated(int width, int height);
}
