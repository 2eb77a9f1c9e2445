/*
 * Holds one encoded video frame, built by handleVideoData and passed to
 * ImageListener.encodedVideoDataUpdated.
 */
package com.renriza.mobilesdk;

public class VideoFrameData
{
	private byte[] frameData = null;
	private int dataSize = 0;
	private int videoFormat = Device.Codec.UNKNOWN.getValue();
	private int width = 0;
	private int height = 0;
	private long seqNumber = 0;
	private boolean keyFrame = false;
	
	public VideoFrameData(byte[] rawData, int dataOffset, int dataLength, int videoFormat, int width, int height, long seqNumber, boolean keyFrame)
	{
		// Copies only the dataLength bytes starting at dataOffset; getVideoFrameData returns this
		// internal array.
		frameData = new byte[dataLength];
		System.arraycopy(rawData, dataOffset, frameData, 0, dataLength);
		dataSize = dataLength;
		
		this.videoFormat = videoFormat;
		this.width = width;
		this.height = height;
		this.seqNumber = seqNumber;
		this.keyFrame = keyFrame;
	}
	
	public final byte[] getVideoFrameData()
	{
		return frameData;
	}
	
	public final int getDataSize()
	{
		return dataSize;
	}
	
	public final int getVideoFormat()
	{
		return videoFormat;
	}
	
	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	public final boolean isKeyFrame()
	{
		return keyFrame;
	}
}
