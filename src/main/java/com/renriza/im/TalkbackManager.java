/*
 * Streams microphone audio to one camera while started. A worker thread reads 160-sample frames
 * from AudioRecord, optionally pitch-shifts them, encodes them with G711 and hands each to the
 * AudioConnectionManager currently registered for the device. start and stop only change running
 * and recordThread under the object lock. The worker checks isCurrent before every read and send,
 * so a stopped or replaced thread finishes its current read and exits. The device id is resolved
 * once, but the connection is looked up per frame, and the connection being fed is flagged as
 * talkback-running until the thread switches away or ends.
 */
package com.renriza.im;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;

/**
 * Push-to-talk to one camera: records the microphone (8 kHz mono 16-bit), applies the voice
 * effect, encodes G.711 A-law and hands 20 ms frames (160 bytes) to the audio connection of the
 * device, which must already be running.
 */
public class TalkbackManager {

    /**
     * NONE sends the microphone samples unchanged; MINION runs every frame through a PitchShifter
     * with ratio MINION_PITCH.
     */
    public enum TalkbackEffect {
        NONE,
        MINION
    }

    private static final int SAMPLE_RATE = 8000;
    /**
     * 160 samples at 8000 Hz is 20 ms; the encoded frame is also 160 bytes, the size of the alaw
     * array.
     */
    private static final int FRAME_SAMPLES = 160; // 20 ms

    private final String deviceAlias;
    /**
     * Read once when record() begins, so a change takes effect on the next start, not on a running
     * thread.
     */
    private TalkbackEffect effect = TalkbackEffect.NONE;
    private volatile boolean running = false;
    /**
     * The one thread allowed to keep sending; guarded by this object's lock together with running.
     */
    private Thread recordThread = null;

    public TalkbackManager(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setTalkbackEffect(TalkbackEffect effect) {
        this.effect = effect;
    }

    /**
     * Does nothing while running; otherwise each call creates a fresh thread, since a stopped
     * thread cannot be restarted.
     */
    public synchronized void start() {
        if (running)
            return;
        running = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "TalkbackThread");
        recordThread.start();
    }

    /**
     * Returns without waiting: clearing recordThread makes isCurrent false for the old thread,
     * which then leaves its loops and releases the recorder on its own. A start right afterwards
     * creates a new thread that the old one can no longer pass for.
     */
    public synchronized void stop() {
        running = false;
        recordThread = null;
    }

    private synchronized boolean isCurrent() {
        return running && recordThread == Thread.currentThread();
    }

    /**
     * Runs on the worker thread: resolve the device id, open the microphone, then loop read,
     * effect, encode and send until isCurrent turns false or reading fails.
     */
    private void record() {
        String deviceId = null;
        Device device = (DevicesManager.getInstance() != null) ? DevicesManager.getInstance().getDeviceByAlias(deviceAlias) : null;
        if (device != null)
            deviceId = device.getDeviceId();
        // Without a device id nothing is opened; clearing running lets a later start try again.
        if (deviceId == null) {
            LogUtils.println("Talkback: unknown device " + deviceAlias);
            running = false;
            return;
        }

        // At least ten frames of buffering: 160 samples * 2 bytes * 10 = 3200 bytes, 200 ms, or
        // the platform minimum if larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
                FRAME_SAMPLES * 2 * 10);
        AudioRecord recorder = null;
        AudioConnectionManager audioManager = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();

            // One shifter for the whole session, so its ring buffer carries over from frame to
            // frame and no seam appears at frame edges.
            PitchShifter shifter = (effect == TalkbackEffect.MINION) ? new PitchShifter(MINION_PITCH) : null;
            short[] pcm = new short[FRAME_SAMPLES];
            byte[] alaw = new byte[FRAME_SAMPLES];

            while (isCurrent()) {
                int filled = 0;
                // read may return fewer samples than asked, so it is repeated at the next offset,
                // for example 100 then 60, until the frame holds all 160.
                while (isCurrent() && filled < FRAME_SAMPLES) {
                    int n = recorder.read(pcm, filled, FRAME_SAMPLES - filled);
                    if (n < 0) {
                        LogUtils.println("Talkback: AudioRecord.read failed, " + n);
                        // A negative result ends this thread; clearing running also ends the outer
                        // loop and lets start run again.
                        running = false;
                        break;
                    }
                    filled += n;
                }
                // A frame cut short by stop or a read error is not sent.
                if (filled < FRAME_SAMPLES)
                    break;

                if (shifter != null)
                    shifter.process(pcm, FRAME_SAMPLES);
                G711.encode(pcm, 0, FRAME_SAMPLES, alaw);

                // looked up per frame: the audio connection may start or restart meanwhile
                AudioConnectionManager current = AudioConnectionManager.getAudioConnectionManagerByDeviceId(deviceId);
                // When the connection for the device changes, the old one is told talkback ended
                // and the new one that it started, so at most one connection is flagged by this
                // thread.
                if (current != audioManager) {
                    if (audioManager != null)
                        audioManager.setTalkbackRunning(false);
                    audioManager = current;
                    if (audioManager != null)
                        audioManager.setTalkbackRunning(true);
                }
                // With no connection running, the encoded frame is simply dropped and recording
                // continues.
                if (audioManager != null)
                    audioManager.sendTalkback(alaw, FRAME_SAMPLES);
            }
        } catch (Exception e) {
            LogUtils.println("Talkback failed: " + e);
        } finally {
            // Runs on every exit path, including exceptions. stop() on the recorder can throw if
            // recording never began, so it is caught, and release still follows.
            if (audioManager != null)
                audioManager.setTalkbackRunning(false);
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    // not recording
                }
                recorder.release();
            }
        }
    }

    /**
     * Output pitch is 1.7 times the input pitch.
     */
    private static final double MINION_PITCH = 1.7;

    /**
     * The minion voice: a delay-line pitch shifter. Two read taps half a window apart move through
     * a ring buffer faster than it is written, cross-faded so that the tap passing the write
     * position is silent; the pitch rises by the given ratio at unchanged duration.
     */
    static class PitchShifter {
        /**
         * 480 samples is 60 ms at 8 kHz; the read taps sit half a window, 240 samples, apart.
         */
        private static final int WINDOW = 480; // 60 ms at 8 kHz

        private final double ratio;
        private final short[] ring = new short[WINDOW];
        private int writePos = 0;
        /**
         * Fractional, because it advances by ratio per sample; sampleAt interpolates between
         * neighbours.
         */
        private double readPos = 0;

        PitchShifter(double ratio) {
            this.ratio = ratio;
        }

        /**
         * Works in place on the first len samples. Each input sample is written once, and the two
         * taps behind the write position are read and mixed.
         */
        void process(short[] pcm, int len) {
            for (int i = 0; i < len; i++) {
                ring[writePos] = pcm[i];

                // Distance of the first tap behind the write position. Example: writePos 10 and
                // readPos 5.1 give delay1 4.9, and delay2 = 244.9.
                double delay1 = (writePos - readPos + WINDOW) % WINDOW;
                double delay2 = (delay1 + WINDOW / 2.0) % WINDOW;
                // The two triangle gains always add up to 1, because the delays differ by half a
                // window. With delay1 4.9, the gains are 4.9/240 and 1 - 4.9/240, so the level
                // stays constant.
                double out = gain(delay1) * sampleAt(writePos - delay1) + gain(delay2) * sampleAt(writePos - delay2);
                // Rounds and clamps to the 16-bit range before narrowing, so a loud mix saturates
                // instead of wrapping around.
                pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(out)));

                writePos = (writePos + 1) % WINDOW;
                // Read advances 1.7 while write advances 1, so each delay shrinks by 0.7 per
                // sample. It reaches 0 and wraps to about 479 every 480 / 0.7 ≈ 686 samples, where
                // its gain is 0, so the jump is not heard.
                readPos = (readPos + ratio) % WINDOW;
            }
        }

        // triangle: 0 at no delay and at a full window, 1 at half a window
        private static double gain(double delay) {
            return 1.0 - Math.abs(2.0 * delay / WINDOW - 1.0);
        }

        /**
         * Linear interpolation in the ring. Adding WINDOW first brings positions down to -WINDOW
         * into range. Example: pos 5.1 gives 0.9 * ring[5] + 0.1 * ring[6], and index 479 pairs
         * with index 0.
         */
        private double sampleAt(double pos) {
            pos = (pos + WINDOW) % WINDOW;
            int i0 = (int) pos;
            int i1 = (i0 + 1) % WINDOW;
            double frac = pos - i0;
            return ring[i0] * (1 - frac) + ring[i1] * frac;
        }
    }
}
