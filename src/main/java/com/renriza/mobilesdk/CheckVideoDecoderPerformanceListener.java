package com.renriza.mobilesdk;

/**
 * Receives the decoder benchmark result: the highest frame rates decoded at 720p and at VGA.
 */
public interface CheckVideoDecoderPerformanceListener {

    void OnVideoDecoderMaxFPS(int _720p, int _VGA);
}
