package com.renriza.im;

/**
 * Proposals and measurements of VideoBitRateManager.
 */
public interface VideoBitRateListener {
    void handleNewVideoFPS(double newFPS);

    void handleNewVideoQuality(int newQuality);

    void handleRealVideoFPS(double fps);
}
