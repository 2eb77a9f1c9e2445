/*
 * Adapts one live stream's requested fps and quality to what actually arrives. Frames and bytes
 * are counted as they come in. A fixed-rate timer running every PERIOD_MS turns the counts into a
 * real fps and compares it with the lower of the camera's generated fps and the requested fps.
 * Slow periods step quality down first, then fps. Three good periods step fps up first, then
 * quality, each by one within the camera's limits. setInitialValues must run before the timer,
 * since it sets the limits and starting values that calculate adjusts.
 */
package com.renriza.im;

import com.renriza.mobilesdk.CamCapabilities;
import com.renriza.mobilesdk.CamSettings;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Variable bit rate logic for one live stream. It counts the frames and bytes received per
 * period, reports the real fps, and proposes a lower quality (then a lower fps) while frames
 * arrive well below the camera's rate, and a higher fps (then a higher quality) after a few
 * periods that keep up. Limits come from the camera capabilities.
 */
public class VideoBitRateManager {
    /**
     * Each period is 2 s; slow means below 80% of the expected fps, good means at least 95%, and
     * three good periods are needed before one step up.
     */
    private static final int PERIOD_MS = 2000;
    private static final double SLOW_RATIO = 0.8;
    private static final double GOOD_RATIO = 0.95;
    private static final int GOOD_PERIODS_TO_RAISE = 3;

    private final VideoBitRateListener listener;
    private final Device device;
    private Timer timer = null;

    private int frameCount = 0;
    private long byteCount = 0;
    private long periodStartMillis = 0;
    /**
     * 0 means the camera has not reported a rate, and then only the requested fps is expected.
     */
    private int cameraGenFps = 0;
    /**
     * Count of good periods; it is kept, not reset, through periods between the slow and good
     * thresholds.
     */
    private int goodPeriods = 0;

    private double fps = 0;
    /**
     * Until setInitialValues runs, fpsMax 0 is below fpsMin, so neither step-up branch for fps can
     * fire.
     */
    private double fpsMin = 1;
    private double fpsMax = 0;
    private int quality = 0;
    private int qualityMin = 0;
    private int qualityMax = 0;

    public VideoBitRateManager(VideoBitRateListener listener, Device device) {
        this.listener = listener;
        this.device = device;
    }

    /**
     * Starts from the camera settings. Over the server relay, which shares the server's
     * bandwidth, the quality starts half-way between the minimum and the setting.
     */
    public void setInitialValues(MediaConnectionManager.MediaConnType mediaConnType) {
        CamCapabilities cap = device.getCapabilities().getCamCapabilities();
        CamSettings settings = device.getSettings().getCamSettings();

        // fpsMin is at least 1 and each maximum at least its minimum, so the step-down and step-up
        // ranges are never inverted.
        fpsMin = Math.max(1, cap.getFpsMin());
        fpsMax = Math.max(fpsMin, cap.getFpsMax());
        qualityMin = cap.getQualityMin();
        qualityMax = Math.max(qualityMin, cap.getQualityMax());

        // A setting absent from CamSettings starts at the capability maximum.
        fps = (settings.getFps() != null) ? settings.getFps() : fpsMax;
        quality = (settings.getQuality() != null) ? settings.getQuality() : qualityMax;

        // Integer midpoint: qualityMin 10 with a setting of 41 gives (10 + 41) / 2 = 25.
        if (mediaConnType == MediaConnectionManager.MediaConnType.SERVER_RELAY)
            quality = (qualityMin + quality) / 2;

        listener.handleNewVideoFPS(fps);
        listener.handleNewVideoQuality(quality);
    }

    public synchronized void setCameraGenFPS(int cameraGenFps) {
        this.cameraGenFps = cameraGenFps;
    }

    public synchronized void updateReceivedDataSize(int len, int resIndex) {
        frameCount++;
        byteCount += len;
    }

    /**
     * Restarting zeroes the counters and the period start, so the first report, 2000 ms later,
     * covers only frames counted after this call.
     */
    public synchronized void startBitRateCalculationTimer() {
        stopBitRateCalculationTimer();
        frameCount = 0;
        byteCount = 0;
        periodStartMillis = System.currentTimeMillis();

        timer = new Timer("VideoBitRateTimer");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                calculate();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public synchronized void stopBitRateCalculationTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void calculate() {
        double realFps;
        double expectedFps;
        synchronized (this) {
            long now = System.currentTimeMillis();
            // elapsed is at least 1 ms so the division is defined. Example: 50 frames in 2000 ms
            // is 25 fps, and 250000 bytes * 8 / 2000 ms is 1000 kbps, since bits per millisecond
            // equal kbit/s.
            long elapsed = Math.max(1, now - periodStartMillis);
            realFps = frameCount * 1000.0 / elapsed;
            LogUtils.println("VideoBitRateManager: fps=" + realFps + ", kbps=" + (byteCount * 8 / elapsed));
            frameCount = 0;
            byteCount = 0;
            periodStartMillis = now;
            // Example: a camera generating 15 fps while 20 is requested gives an expected 15.
            expectedFps = (cameraGenFps > 0) ? Math.min(cameraGenFps, fps) : fps;
        }

        // Called outside the lock, so a listener that calls back into synchronized methods here
        // does not hold up the counters.
        listener.handleRealVideoFPS(realFps);

        if (expectedFps <= 0)
            return;

        // With 15 expected, below 12 is slow: quality drops by one; only at qualityMin does fps
        // drop, by one and not below fpsMin. A slow period also restarts the good count.
        if (realFps < expectedFps * SLOW_RATIO) {
            goodPeriods = 0;
            if (quality > qualityMin) {
                quality--;
                listener.handleNewVideoQuality(quality);
            } else if (fps > fpsMin) {
                fps = Math.max(fpsMin, fps - 1);
                listener.handleNewVideoFPS(fps);
            }
        } else if (realFps >= expectedFps * GOOD_RATIO && ++goodPeriods >= GOOD_PERIODS_TO_RAISE) {
            goodPeriods = 0;
            if (fps < fpsMax) {
                fps = Math.min(fpsMax, fps + 1);
                listener.handleNewVideoFPS(fps);
            } else if (quality < qualityMax) {
                quality++;
                listener.handleNewVideoQuality(quality);
            }
        }
    }
}
