/*
 * Holds one decoded video frame as either YUV bytes or BGRA ints, along with its dimensions,
 * format code, raw size and key-frame flag. Each constructor copies the first videoDataSize
 * elements into a new array, so the caller may reuse its buffer. Only the array that matches isYuv
 * is non-null.
 */
package com.renriza.mobilesdk;

public class DecodedVideoFrameData {

	private int []bgraData = null;
	private byte []yuvData = null;
	private boolean yuv = true;
	private boolean keyFrame = false;
	private int width = 0;
	private int height = 0;
	private int mediaFormat;
	private int rawDataSize = 0;
	
	/**
	 * A videoDataSize larger than videoData makes arraycopy throw IndexOutOfBoundsException.
	 */
	public DecodedVideoFrameData(byte []videoData, int videoDataSize, int width, int height, int mediaFormat, int rawDataSize, boolean keyFrame) {
		yuvData = new byte[videoDataSize];
		System.arraycopy(videoData, 0, yuvData, 0, videoDataSize);
		
		yuv = true;
		this.keyFrame = keyFrame;
		this.width = width;
		this.height = height;
		this.mediaFormat = mediaFormat;
		this.rawDataSize = rawDataSize;
	}
	
	public DecodedVideoFrameData(int []videoData, int videoDataSize, int width, int height, int mediaFormat, int rawDataSize, boolean keyFrame) {
		bgraData = new int[videoDataSize];
		System.arraycopy(videoData, 0, bgraData, 0, videoDataSize);
		
		yuv = false;
		this.keyFrame = keyFrame;
		this.width = width;
		this.height = height;
		this.mediaFormat = mediaFormat;
		this.rawDataSize = rawDataSize;
	}
	/**
	 * The getters return the stored arrays themselves, so writing into them alters this frame.
	 */
	public final int [] getBgraVideoFrameData() {
		return bgraData;
	}
	
	public final byte [] getYuvVideoFrameData() {
		return yuvData;
	}
	
	public final boolean isYuv() {
		return yuv;
	}
	
	public final boolean isKeyFrame() {
		return keyFrame;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final int getMediaFormat() {
		return mediaFormat;
	}
	
	public final int getRawDataSize() {
		return rawDataSize;
	}
}
