package com.renriza.mobilesdk;

/**
 * Listener is used to notify application when a new image update is received.
 */
public interface ImageListener {
    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Interface constants
    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This is part of the {@link #imageUpdated(int[], int, byte[], int, boolean, int, int, int, int, int)} interface.
     * Value of BUFFER_ARGB32 indicates the given int buffer parameter is available.
     */
    public static final int BUFFER_ARGB32 = 1;

    /**
     * This is part of the {@link #imageUpdated(int[], int, byte[], int, boolean, int, int, int, int, int)} interface.
     * Value of BUFFER_MJPEG indicates the given byte buffer parameter is available.
     */
    public static final int BUFFER_MJPEG = 2;

    /**
     * YUV420P buffer format.
     */
    public static final int BUFFER_YUV420P = 3;


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Interface methods
    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Interface for received image data event.
     * @param imageBuffer			ARGB32 image pixel data in the int[] array format.
     * @param len					The array length of imageBuffer.
     * @param imageBufferJpeg		MJPEG data in byte[] array format.
     * @param lenJpeg				The array length of imageBufferJpeg.
     * @param isKey					Indicate if image is a iFrame or decoded full frame image.
     * @param width					Width of the image.
     * @param height				Height of the image.
     * @param bufferType			Indicates the underlying buffer available in this update.
     * @param format 				Format of the image data.
     * @param rawDataSize			Size of the received data the image was decoded from.
     */
    abstract public void imageUpdated(int[] imageBuffer, int len, byte[] imageBufferJpeg, int lenJpeg,
                                      boolean isKey, int width, int height, int bufferType, int format, int rawDataSize);

    /**
     * Interface for video frame size notification event.
     * @param framew width for the frame
     * @param frameh height of the frame
     */
    abstract public void videoSizeUpdated(int framew, int frameh);

    /**
     * Interface called if the device has microphone audio capability or not.
     * @param src		device id.
     * @param enabled	true if audio is turned on, otherwise false.
     */
    abstract public void hasMicEnabled(String src, boolean enabled);

    /**
     * VBR parameter updated callback.
     * @param txLevel	VBR quality level.
     */
    abstract public void vbrQualityUpdated(int txLevel);

    /**
     * VBR parameter updated callback.
     * @param txLevel	VBR quality level.
     * @param fps		frame rate.
     */
    abstract public void vbrRealFPSChanged(double txLevel, double fps);

    /**
     * VBR parameter updated callback.
     * @param fpsVal	frame rate.
     */
    abstract public void vbrFPSUpdated(double fpsVal);

    /**
     * Indicate the connection type for the streamer.
     * @param connType	the transport type used to stream.
     */
    abstract public void videoConnTypeUpdated(int connType);

    /**
     * Notify if no data has been received for too long.
     * @param interval	the time since the last data was received
     */
    abstract public void notReceivingForTooLong(long interval);

    /**
     * Notify when the connection is stuck.
     */
    abstract public void timeout();

    /**
     * Notify that encoded video frame data was received.
     * @param info			video frame data.
     */
    abstract public void encodedVideoDataUpdated(VideoFrameData info);
}
