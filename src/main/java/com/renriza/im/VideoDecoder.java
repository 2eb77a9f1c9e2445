/*
 * Decodes received video on a worker thread and hands each picture, with its size, to the
 * listener. addVideoFrameData copies each frame into a queue guarded by its own monitor. The
 * DecodeRunnable started by start() takes frames in order, rebuilds its MediaWrapper decoder when
 * a frame's codec or size differs, and reports size changes before the picture. running and
 * current decide which thread may go on. stop() clears the queue and wakes the thread, which
 * destroys its decoder before exiting.
 */
package com.renriza.im;

import com.renriza.mobilesdk.DecodedVideoFrameData;
import com.renriza.mobilesdk.LogUtils;

import java.util.LinkedList;

/**
 * Decodes received video frames on its own thread through MediaWrapper and hands each picture, as
 * I420, to the listener. The key-frame flag of a picture is the I-frame flag its frame arrived with.
 */
public class VideoDecoder {

    private static final String TAG = "VideoDecoder";
    // when a key frame arrives with this many frames still waiting, the waiting ones are dropped
    private static final int MAX_QUEUED_FRAMES = 30;

    /**
     * A private copy of one frame, with the codec, size and key-frame flag it arrived with; the
     * decoder compares these with its current setup.
     */
    private static class EncodedFrame {
        byte[] data;
        int codec;
        int width;
        int height;
        boolean iFrame;
    }

    private final VideoDecoderListener listener;
    private final LinkedList<EncodedFrame> queue = new LinkedList<EncodedFrame>();
    /**
     * running says a decoder is wanted; current says which runnable it is, so a thread from an
     * earlier start that wakes late sees it has been replaced and exits.
     */
    private volatile boolean running = false;
    private volatile DecodeRunnable current;

    /**
     * Updated by the decoder thread when the stream switches codec, read by getVideoCodec from
     * other threads.
     */
    private volatile int videoCodec;
    /**
     * Only the starting size for the next start; size changes in the stream are handled inside
     * DecodeRunnable.
     */
    private int width;
    private int height;

    public VideoDecoder(VideoDecoderListener listener, int codec, int width, int height) {
        this.listener = listener;
        this.videoCodec = codec;
        this.width = width;
        this.height = height;
    }

    public int getVideoCodec() {
        return videoCodec;
    }

    /**
     * A second start while running is ignored. After stop, a new runnable replaces current, so any
     * old thread still alive stops at its next check.
     */
    public void start() {
        if (running)
            return;
        DecodeRunnable runnable = new DecodeRunnable(videoCodec, width, height);
        current = runnable;
        running = true;
        new Thread(runnable, "VideoDecoderThread").start();
    }

    /**
     * Returns at once; the thread drops what is queued and releases the decoder.
     */
    public void stop() {
        // Clearing running before notifying means the woken thread sees active() false and leaves
        // without decoding anything more.
        running = false;
        synchronized (queue) {
            queue.clear();
            queue.notifyAll();
        }
    }

    /**
     * Queues a copy of one encoded frame (the caller may reuse its buffer).
     */
    public void addVideoFrameData(byte[] data, int offset, int len, int codec, int width, int height, long seqNo, boolean iFrame) {
        // Frames are ignored before start, after stop and when empty.
        if (!running || len <= 0)
            return;
        EncodedFrame frame = new EncodedFrame();
        frame.data = new byte[len];
        System.arraycopy(data, offset, frame.data, 0, len);
        frame.codec = codec;
        frame.width = width;
        frame.height = height;
        frame.iFrame = iFrame;
        synchronized (queue) {
            // Dropping happens only when a key frame arrives, so the queue restarts at that frame.
            // Example: 30 frames waiting and an I-frame arrives gives a queue holding just the
            // I-frame.
            if (iFrame && queue.size() >= MAX_QUEUED_FRAMES) {
                LogUtils.println(TAG, "decoder behind, dropping " + queue.size() + " frames");
                queue.clear();
            }
            queue.add(frame);
            queue.notifyAll();
        }
    }

    private class DecodeRunnable implements Runnable {
        private int codec, initWidth, initHeight;

        DecodeRunnable(int codec, int width, int height) {
            this.codec = codec;
            this.initWidth = width;
            this.initHeight = height;
        }

        private boolean active() {
            return running && current == this;
        }

        @Override
        public void run() {
            LogUtils.println(TAG, "decoder thread start, codec=" + codec + ", " + initWidth + "x" + initHeight);
            // Each run owns its wrapper, so only this thread uses and destroys it.
            MediaWrapper wrapper = new MediaWrapper(1);
            wrapper.InitFfmpegVideo(initWidth, initHeight);
            wrapper.OpenVideoDecoder(codec);
            // I420 needs width * height * 3 / 2 bytes, for example 640 * 480 * 3 / 2 = 460800.
            byte[] yuv = new byte[initWidth * initHeight * 3 / 2];
            int[] yuvSize = new int[2];
            // Starting from the initial size means videoSizeUpdated fires only when the decoder
            // reports a different size.
            int outWidth = initWidth, outHeight = initHeight;

            while (active()) {
                EncodedFrame frame;
                synchronized (queue) {
                    // Woken by addVideoFrameData or stop; the condition is checked again after
                    // every wakeup.
                    while (active() && queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            // only running ends the loop
                        }
                    }
                    // Checked under the lock so a stop during the wait exits without taking a
                    // frame.
                    if (!active())
                        break;
                    frame = queue.removeFirst();
                }

                // Any change in codec, width or height tears down the decoder and reopens it with
                // the new values, resizes the output buffer and publishes the codec through
                // videoCodec.
                if (frame.codec != codec || frame.width != initWidth || frame.height != initHeight) {
                    // stream changed codec or resolution: start over with a decoder of the new kind
                    codec = frame.codec;
                    initWidth = frame.width;
                    initHeight = frame.height;
                    videoCodec = codec;
                    wrapper.Destroy();
                    wrapper.InitFfmpegVideo(initWidth, initHeight);
                    wrapper.OpenVideoDecoder(codec);
                    yuv = new byte[initWidth * initHeight * 3 / 2];
                }

                // yuvSize receives the decoded width and height; the return value is the number of
                // picture bytes written to yuv.
                int size = wrapper.decodeVideoOutYUV(frame.data, 0, frame.data.length, yuv, 0, yuv.length, yuvSize);
                // No picture from this frame, or a stop during decoding: nothing is reported and
                // the loop checks active() again.
                if (size <= 0 || !active())
                    continue;
                if (yuvSize[0] != outWidth || yuvSize[1] != outHeight) {
                    outWidth = yuvSize[0];
                    outHeight = yuvSize[1];
                    listener.videoSizeUpdated(outWidth, outHeight);
                }
                listener.decodedVideoDataUpdated(new DecodedVideoFrameData(yuv, size, outWidth, outHeight, codec,
                        frame.data.length, frame.iFrame));
            }
            // Reached on every exit from the loop, so the decoder is always destroyed on this
            // thread.
            wrapper.Destroy();
            LogUtils.println(TAG, "decoder thread exit");
        }
    }
}
