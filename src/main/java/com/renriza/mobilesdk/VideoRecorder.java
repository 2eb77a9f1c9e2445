/*
 * Records media into an MP4 file on external storage through a MediaWrapper encoder. The
 * constructor fixes the frame size and builds the encoder. startRecording opens a new file, the
 * record methods feed H.264, YUV or BGRA frames and PCM audio while recording is on, and
 * stopRecording closes and destroys the encoder, which the next start rebuilds. These methods
 * share one lock, so no frame reaches an encoder while it is being closed. In audio-only mode, a
 * background thread repeats one static image as the video track.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renriza.im.MediaWrapper;
import com.renriza.im.RecordingListener;
import com.renriza.util.MyStaticObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoRecorder {

    /**
     * Always written under the lock, but the image thread also reads it without the lock.
     */
    private boolean recording = false;
    private long startTime;
    private boolean videoOnly = false;
    private boolean audioOnly = false;
    /**
     * Filled only in audio-only mode.
     */
    private int[] imagePixels = null;
    private MediaWrapper mediaWrapper = null;
    private RecordingListener listener;
    private boolean destroyed = false;
    private Object lock = new Object();

    private int frameWidth, frameHeight;

    public VideoRecorder(RecordingListener listener, boolean videoOnly, boolean audioOnly, int width, int height) {

        // Without an app context the constructor returns here with mediaWrapper null, so every
        // later startRecording returns false.
        if(SdkConfig.getAppContext() == null) return;

        this.videoOnly = videoOnly;
        this.audioOnly = audioOnly;

        //Audio-only recordings still need a video frame, so a static image is used.
        if(audioOnly) {
            // In audio-only mode the frame size comes from this drawable, and the width and height
            // arguments are ignored.
            int imgId = MyStaticObject.getResourceId(SdkConfig.getAppContext(), "audio_256x256", "drawable");
            Bitmap bitmap = BitmapFactory.decodeResource(SdkConfig.getAppContext().getResources(), imgId);
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();

            // Holds one int per pixel, for example 100x50 gives 5,000 entries.
            imagePixels = new int[frameWidth * frameHeight];
            bitmap.getPixels(imagePixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        } else {
            frameWidth = width;
            frameHeight = height;
        }

        // The listener must be set before newMediaWrapper, which attaches it to the encoder.
        this.listener = listener;
        newMediaWrapper();
    }

    /**
     * The encoder is sized here, at construction and again with the same size on a start after a
     * stop; the static image frames later reuse these same dimensions.
     */
    private void newMediaWrapper() {
        mediaWrapper = new MediaWrapper(1);
        mediaWrapper.InitFfmpegVideo(frameWidth, frameHeight);
        mediaWrapper.setRecordingListener(listener);
    }

    public boolean startRecording(String appName, int videoCodec) {
        synchronized (lock) {
            // A start while already recording, or on a recorder with no encoder, returns false and
            // changes nothing.
            if(recording || mediaWrapper == null) return false;
            // stopRecording destroys the encoder, so a start after a stop builds a fresh one here
            // first.
            if(destroyed) {
                newMediaWrapper();
                destroyed = false;
            }

            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // If storage is not mounted or the folder cannot be created, no file is opened,
            // recording stays false, and false is returned.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String folderName = appName == null ? "Renriza" : appName;
                String folderPath = path + "/" + folderName;
                File folder = new File(folderPath);
                if(folder.exists() || folder.mkdirs()) {
                    // The file name has one-second resolution; a numeric suffix keeps two starts
                    // within the same second apart. Locale.US keeps the digits ASCII on any device
                    // locale.
                    String stamp = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)).format(new Date());
                    String filename = folderPath + "/" + stamp + ".mp4";
                    // For example, if stamp.mp4 and stamp-1.mp4 both exist, the loop settles on
                    // stamp-2.mp4.
                    for(int n = 1; new File(filename).exists(); n++) {
                        filename = folderPath + "/" + stamp + "-" + n + ".mp4";
                    }
                    // Set just before the writer opens; recordVideo timestamps count milliseconds
                    // from this moment.
                    startTime = System.currentTimeMillis();
                    // The second argument is true unless the recorder is video-only. recording
                    // takes the writer's result, so a failed open leaves the recorder stopped.
                    recording = mediaWrapper.OpenVideoWriter(filename, !videoOnly, videoCodec, 0);
                }
            }
            // The image thread starts only after the writer has opened, and it runs until
            // recording turns false.
            if(recording && audioOnly) {
                Thread t = new Thread(imageWriterTask, "WriteAudioOnlyImgThread");
                t.start();
            }
            return recording;
        }
    }


    public void stopRecording() {
        synchronized (lock) {
            if (recording) {
                recording = false;
                mediaWrapper.closeWriter();
                mediaWrapper.Destroy();
                // Marks that the next startRecording must build a new encoder before opening a
                // file.
                destroyed = true;
            }
        }
    }

    public boolean recordH264Video(byte [] h264Data, int offset, int len) {
        synchronized (lock) {
            if (!recording)
                return false;

            // H.264 data is passed on without a timestamp, unlike raw frames.
            return mediaWrapper.addH264Video(h264Data, offset, len);
        }
    }

    public boolean recordVideo(boolean isYuv, int [] bgra, int bgraSize, byte [] yuv, int yuvSize, int width, int height)
    {
        synchronized (lock) {
            if (!recording)
                return false;

            boolean res = false;
            // For example, a frame arriving 1,500 ms after the start gets timestamp 1500.
            long timeStamp = System.currentTimeMillis() - startTime;
            // isYuv selects which buffer is used; the other buffer and size are ignored.
            if(isYuv) {
                res = mediaWrapper.addYuvVideo(yuv, 0, yuvSize, timeStamp, width, height);
            } else {
                res = mediaWrapper.addBgraVideo(bgra, 0, bgraSize, timeStamp, width, height);
            }

            return res;
        }
    }

    public boolean recordAudio(byte[] data, int offset, int len) {
        synchronized (lock) {
            if (!recording)
                return false;
            // Audio is accepted only while recording, under the same lock as the video paths.
            return mediaWrapper.addPcmAudio(data, offset, len);
        }
    }

    //Task that writes the audio-only image
    private Runnable imageWriterTask = new Runnable() {
        @Override
        public void run() {
            while(recording) {
                // Each call takes the lock itself and returns false once a stop has cleared
                // recording.
                recordVideo(false, imagePixels, imagePixels.length, null, 0, frameWidth, frameHeight);

                //Sleep in small chunks so we can catch finish quickly
                for(int i = 0; recording && i < 20; i++) {
                    try {
                        // Twenty 50 ms naps give roughly one static frame per second, and the
                        // check between naps ends the thread within about 50 ms of a stop.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on and keeps checking
                        // recording.
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after recording has turned false.
            LogUtils.println("VideoRecorder writer static image thread exit");
        }
    };

}
