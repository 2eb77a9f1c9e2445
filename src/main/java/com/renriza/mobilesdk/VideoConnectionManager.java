/*
 * Manages one device's video stream. startVideo records the device, registers this instance in a
 * static map keyed by device id, and posts connection setup to the main handler. Relay and
 * peer-to-peer packets are parsed by processServerRelayData and processP2PData into frames, which
 * go to handleVideoData. The first accepted frame creates the decoder and a render thread. Decoded
 * frames come back through decodedVideoDataUpdated into a shared queue, which the render thread
 * drains at a paced rate for the ImageListener. stopVideo posts teardown to the main handler and
 * uses startCount to tell whether a newer start has superseded it.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.renriza.im.ConnectionManager;
import com.renriza.im.MediaConnectionManager;
import com.renriza.im.Seedonkp2pWrapper;
import com.renriza.im.VideoBitRateListener;
import com.renriza.im.VideoBitRateManager;
import com.renriza.im.VideoDecoder;
import com.renriza.im.VideoDecoderListener;

import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class VideoConnectionManager extends MediaConnectionManager implements VideoBitRateListener, VideoDecoderListener
{
	/**
	 * Receives the result of one startVideo call: failure straight away on bad input, or later
	 * from handleConnResult.
	 */
	public interface OnVideoStartFinishedListener {
		void onVideoStartSucceeded();
		void onVideoStartFailed();
	}
	
	public interface OnDataReceivedListener {
		void onValidDataReceived(Object obj);
		void onInvalidDataReceived(Object obj);
	}

	// called on main thread for all start/stop related calls
	
	private OnVideoStartFinishedListener startListener;
	/**
	 * Non-null only while a streaming timeout is scheduled; startTimeoutTimer cancels any earlier
	 * one first, so only one Timer is pending at a time.
	 */
	private Timer timeoutTimer = null;
	/**
	 * firstFrameReceived gates the one-time decoder and render setup in handleVideoData, and
	 * firstKeyFrameReceived gates the single success report in decodedVideoDataUpdated; startVideo
	 * resets both.
	 */
	private boolean firstFrameReceived = false;
	private boolean firstKeyFrameReceived = false;
	private ImageListener imageListener = null;
	
	/**
	 * decodedVideoDataUpdated appends to this queue and the render thread removes from its front;
	 * Vector's synchronized methods keep each single add or remove atomic.
	 */
	private Vector<DecodedVideoFrameData> decodedFrameQueue = new Vector<DecodedVideoFrameData>();
	private VideoDecoder videoDecoder = null;
	/**
	 * The render loop and decodedVideoDataUpdated both check this flag; stopVideo clears it to end
	 * rendering.
	 */
	private boolean renderRunning = false;
	private Thread renderThread = null;
	
	private VideoBitRateManager bitRateManager = null;
	
	/**
	 * Incremented by each accepted startVideo. stopVideo captures it so its posted task can tell
	 * whether a later start arrived before the task ran.
	 */
	private int startCount = 0;
	
	/**
	 * Lets getVideoManagerByDeviceId find the manager currently streaming a device; an entry is
	 * removed only by the stopVideo of the instance it points to.
	 */
	private static final Hashtable<String, VideoConnectionManager> instancesByDeviceId = new Hashtable<String, VideoConnectionManager>();
	
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	/**
	 * Three rate sources used to pace the render loop: newFps comes from the bit-rate manager,
	 * realFps is the measured receive rate, and cameraFps is the rate reported inside each packet.
	 */
	private double newFps = 0;
	private double realFps  = 0;
	private double cameraFps = 0;

	public VideoConnectionManager()
	{
		super(true);
	}
	
	public int getCurrentVideoWidth()
	{
		return videoWidth;
	}
	
	public int getCurrentVideoHeight()
	{
		return videoHeight;
	}
	
	public int getCurrentVideoCodec()
	{
		// Returns the unknown codec value until the first accepted frame creates the decoder, and
		// again after stopVideo.
		if (videoDecoder != null)
			return videoDecoder.getVideoCodec();
		else
			return Device.Codec.UNKNOWN.getValue();
	}
	
	public void startVideo(final Device device, OnVideoStartFinishedListener startListener, ImageListener imageListener)
	{
		startVideo(device, MediaConnType.AUTO, startListener, imageListener);
	}
	
	public void startVideo(final Device device, MediaConnType mediaConnTypeSpecified, OnVideoStartFinishedListener startListener, ImageListener imageListener)
	{
		// A missing connection manager, device or device id fails at once. handleConnResult logs
		// the failure, and the new listener is notified here because this.startListener has not
		// yet been replaced.
		if(ConnectionManager.getInstance() == null || device == null || (device.getDeviceId() == null || device.getDeviceId().length() == 0))
		{
			handleConnResult(mediaConnTypeSpecified, false);
			if (startListener != null)
				startListener.onVideoStartFailed();
			return;
		}
		
		// This state is set before the task is posted, so a stopVideo called immediately
		// afterwards captures this start's count and device id.
		startCount++;
		m_currentDevice = device;
		
		m_deviceAlias = device.getDeviceAlias();
		m_deviceId = device.getDeviceId();
		firstFrameReceived = false;
		firstKeyFrameReceived = false;
		this.imageListener = imageListener;
		this.startListener = startListener;
		
		// use the string reference of deviceId as key
		instancesByDeviceId.put(m_deviceId, this);
		
		final MediaConnType mediaConnType = mediaConnTypeSpecified;
		
		// Setup is posted to the main handler, so a stopVideo issued later is queued behind it and
		// tears down after the setup has run.
		Runnable task = new Runnable() {

			@Override
			public void run() {
				
				// for this model, reset the view state to a single-camera view when camera 1 is selected
				String deviceModel = device.getHardware().getModel();
				if ("CFH-BVA10".equals(deviceModel))
				{
					ViewState tabUserViewState = device.getSettings().getCamSettings().getViewState();
					if (tabUserViewState != null && tabUserViewState.getCam() == 1)
					{
						ViewState newViewState = new ViewState();
						newViewState.setCam(1);
						newViewState.setMode(ViewModes.ViewPortMode.SINGLE_CAM);
						DevicesManager.getInstance().updateViewState(m_deviceId, newViewState, null);
					}
				}
				
				ActivityLogHelper.getInstance().startVideoLog();
				
				setupMediaConnection(device, mediaConnType);
			}
		};
		
		mMainHandler.post(task);
	}
	
	/**
	 * Stop running video, release decoder and render resources, etc.
	 */
	public void stopVideo()
	{
		// These values are captured at call time. A startVideo made before this task runs will
		// have changed startCount and m_deviceId by then.
		final int stopCount = startCount;
		final String stopDeviceId = m_deviceId;
		Runnable task = new Runnable(){

			@Override
			public void run() {
				// Cleared first, so the render loop exits and decodedVideoDataUpdated stops
				// queuing frames before the decoder is stopped.
				renderRunning = false;
				cancelTimeoutTimer();
				stopConnectResponseTimer();
				stopCheckDataRecvTimer();
				closeMediaConnection();
				if (renderThread != null)
				{
					try {
						// join(0) blocks until the render thread ends; the loop checks
						// renderRunning between 50 ms sleep steps.
						renderThread.join(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					renderThread = null;
				}
				if (videoDecoder != null)
				{
					videoDecoder.stop();
					videoDecoder = null;
				}
				if (bitRateManager != null)
				{
					bitRateManager.stopBitRateCalculationTimer();
					bitRateManager = null;
				}
				// The entry is removed if no newer start happened, or if a newer start targeted
				// another device. It is removed only while it still maps to this instance.
				// Example: start A, stopVideo, start B, then the stop runs; counts differ but ids
				// differ, so A's entry goes and B's stays. If A is restarted instead, the entry is
				// kept.
				if ((stopCount == startCount || !TextUtils.equals(stopDeviceId, m_deviceId))
						&& instancesByDeviceId.get(stopDeviceId) == VideoConnectionManager.this)
					instancesByDeviceId.remove(stopDeviceId);
				
				// Session fields are cleared only when no newer start has run; otherwise they
				// belong to that newer session.
				if (stopCount == startCount)
				{
					//clear stored data here
					m_currentDevice = null;
					m_deviceAlias = "";
					m_deviceId = "";
					
					firstFrameReceived = false;
					firstKeyFrameReceived = false;
					imageListener = null;
					startListener = null;
				}
				
				if (ActivityLogHelper.getInstance().isVideoLogStarted())
					ActivityLogHelper.getInstance().flushVideoLogOnStop();
			}
		};
		
		mMainHandler.post(task);
	}

    /**
     * Forwards the microphone state to the listener; any exception the listener throws is
     * swallowed.
     */
    public void handleHasMic(String srcId, boolean hasMic)
    {
        try {
            if(imageListener != null)
                imageListener.hasMicEnabled(srcId, hasMic);
        }catch (Exception e){
            // ignore listener errors
            }
    }

	public static VideoConnectionManager getVideoManagerByDeviceId(String deviceId)
	{
		return instancesByDeviceId.get(deviceId);
	}
	
	public int getVideoTimeout()
	{
		return ConnectionManager.getInstance().getVideoStreamingTimeout();
	}
	
	public void setVideoTimeout(int interval) // seconds
	{
		ConnectionManager.getInstance().setVideoStreamingTimeout(interval);
	}

	@Override
	protected void handleConnType(int connType)
	{
		if(imageListener != null)
			imageListener.videoConnTypeUpdated(connType);
	}

	@Override
	protected void handleConnResult(MediaConnType mediaConnType, boolean isSuccess)
	{
		LogUtils.println("----- VideoConnectionManager: handleConnResult, success=" + isSuccess + ";  mediaConnType=" +  mediaConnType.name());
		
		// With no current device there is no session to report on, so only the pending video log
		// is flushed.
		if (m_currentDevice == null)
		{
			LogUtils.println("VideoConnectionManager: handleConnResult, m_currentDevice = null, success=" + isSuccess);
			
			ActivityLogHelper.getInstance().flushVideoLog();
			
			return;
		}

		boolean aesKeyExisting = !TextUtils.isEmpty(m_aesKey);
		
		String connDescription = "";
		
		// This default label is kept for every connection type except P2P_TCP and RTP; those two
		// get a suffix chosen by whether an AES key is set.
		String connTypeStr = "VSTN";
		
		switch (mediaConnType) {
		case P2P_TCP:
			if (aesKeyExisting) {
				connTypeStr = "VDT" + "A";
			} else {
				connTypeStr = "VDT" + "N";
			}
			break;

		case RTP:
			if (aesKeyExisting) {
				connTypeStr = "VPR" + "A";
			} else {
				connTypeStr = "VPR" + "N";
			}
			break;	

		default:
			break;
		}

		if (isSuccess)
		{
			connDescription = connTypeStr + " SC"; // SC = Success
		} else {
			connDescription = connTypeStr + " FL"; // FL = Failure;
		}

		// Adds a timestamped log entry under key "cn" holding the label plus the success or
		// failure suffix.
		Bundle bundle = new Bundle();
		bundle.putString("cn", connDescription);
		ActivityLogHelper.getInstance().addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), bundle);

		if (!isSuccess && mediaConnType == MediaConnType.SERVER_RELAY) {
			// If the server-relay connection also failed, then the video connection attempt is considered failed,
			ActivityLogHelper.getInstance().flushVideoLog();
		}

		if (isSuccess)
		{		
			// On success the connect-response wait ends and the idle-data watch begins;
			// OnCheckDataReceiveTimeout reports later gaps in data.
			stopConnectResponseTimer();
			
			startCheckDataRecvTimer();
			
			// reset current log, start a new log
			ActivityLogHelper.getInstance().resetVideoLog();
			
			if (startListener != null)
				startListener.onVideoStartSucceeded();
			
			if (ConnectionManager.getInstance() != null)
			{
				int timeoutInterval = ConnectionManager.getInstance().getVideoStreamingTimeout();
				
				if (timeoutInterval > 0) // greater than zero, otherwise streaming only stops when user calls stopVideo() explicitly.
					startTimeoutTimer(timeoutInterval * 1000); // convert seconds to milliseconds,
			}
			
		} else {
			if (startListener != null)
				startListener.onVideoStartFailed();
		}
	}
	
	/**
	 * Requires m_currentDevice to be set. With auto adjust on, a VideoBitRateManager is created
	 * and later reports through handleNewVideoFPS, handleNewVideoQuality and handleRealVideoFPS;
	 * otherwise the device's fixed fps and quality are passed to the listener once, skipping null
	 * values.
	 */
	public void handleVideoInitialSettings(MediaConnType mediaConnType)
	{
		LogUtils.println("----- handleVideoInitialSettings: mediaConnType=" + mediaConnType.name());
		
		if (m_currentDevice.getSettings().getCamSettings().isVideoAutoAdjustEnabled())
		{
			// byte rate calculation begins when we receive first video packet
			
			bitRateManager = new VideoBitRateManager(this, m_currentDevice);
			bitRateManager.setInitialValues(mediaConnType);
		} else {
			
			if (imageListener != null)
			{
    			Double newFps = m_currentDevice.getSettings().getCamSettings().getFps();
    			
    			if (newFps != null)
    				imageListener.vbrFPSUpdated(newFps);
    			
    			Integer newQuality = m_currentDevice.getSettings().getCamSettings().getQuality();
    			
    			if (newQuality != null)
    				imageListener.vbrQualityUpdated(newQuality);
			}
		}
	}

	public void handleVideoData(String srcId,
							int resIndex,
							int codec,
							long seqNo,
							boolean isIFrame, 
							byte[] rawData, 
							int dataOffset,
							int dataLength,
							int cameraGenFPS
							)
	{
		if (m_currentDevice == null)
			return;
		
		// Width and height come from this list, so frames are dropped when the device reports no
		// resolutions.
		List<Resolution> list = m_currentDevice.getCapabilities().getCamCapabilities().getResolutionList();
		
		// no resolution info available for this device
		if (list == null || list.size() == 0)
			return;
		
		// An out-of-range index falls back to the first entry; for example, index 5 with three
		// entries becomes 0. Negative values from the signed packet byte are caught here too.
		if (resIndex < 0 || resIndex >= list.size())
			resIndex = 0;
		
		// A frame is accepted only once a connection type is set and its source id equals the
		// device alias; any other frame is only logged.
		if (m_connType != -1 && srcId != null && srcId.equals(m_deviceAlias)) {
			
			// The camera rate is forwarded to the bit-rate manager only when it changes.
			if (cameraGenFPS != this.cameraFps) {
				
				this.cameraFps = cameraGenFPS;
				
				if (bitRateManager != null)
					bitRateManager.setCameraGenFPS(cameraGenFPS);
			}
			
			int width = m_currentDevice.getCapabilities().getCamCapabilities().getResolutionList().get(resIndex).getWidth();
			int height = m_currentDevice.getCapabilities().getCamCapabilities().getResolutionList().get(resIndex).getHeight();
			
			// On the first accepted frame this sets the video size, drops leftover decoded frames,
			// starts a decoder for this frame's codec and size, starts the render thread and
			// starts bit-rate measuring. Later frames reuse this decoder and pass their own width
			// and height.
			if (!firstFrameReceived)
			{
				firstFrameReceived = true;
				
				ActivityLogHelper.getInstance().setGotFirstFrame();
				videoSizeUpdated(width, height);
				
				decodedFrameQueue.clear();
				videoDecoder = new VideoDecoder(this, codec, width, height); 
				videoDecoder.start();
				
				renderRunning = true;
				
				renderThread = new Thread(new VideoRenderRunnable(), "RenderVideoThread");
				renderThread.start();
				
				if (bitRateManager != null)
					bitRateManager.startBitRateCalculationTimer();	
			}

			if (videoDecoder != null)
				videoDecoder.addVideoFrameData(rawData, dataOffset, dataLength, codec, width, height, seqNo, isIFrame);
			
			if (bitRateManager != null)
				bitRateManager.updateReceivedDataSize(dataLength, resIndex);

			if (imageListener != null)
			{
				// VideoFrameData copies the frame slice, so the listener's data does not depend on
				// rawData or on dataOffset.
				VideoFrameData videoFrameData = new VideoFrameData(rawData, dataOffset, dataLength, codec, width, height, seqNo, isIFrame);
				imageListener.encodedVideoDataUpdated(videoFrameData);
			}
		} else {
			LogUtils.println("handleVideoData, invalid data from:" + srcId + ", m_connType=" + m_connType);
		}
	}
	

	@Override
	public void handleNewVideoFPS(double newFPS)
	{
		// Stored so the render loop can use it when no measured rate is available.
		this.newFps = newFPS;
		
		if (imageListener != null)
			imageListener.vbrFPSUpdated(newFPS);
	}

	@Override
	public void handleNewVideoQuality(int newQuality)
	{
		if (imageListener != null)
			imageListener.vbrQualityUpdated(newQuality);
	}

	@Override
	public void handleRealVideoFPS(double fps)
	{
		LogUtils.println("handleRealVideoFPS:recvFps=" + fps +", cameraFps=" + cameraFps);
		
		this.realFps = fps;
		
		if (imageListener != null)
			imageListener.vbrRealFPSChanged(fps, cameraFps);
	}
	
	@Override
	public void decodedVideoDataUpdated(DecodedVideoFrameData decodedVideoFrameData)
	{	
		// Connection success is reported from the first decoded key frame, not from the connection
		// setup, so onVideoStartSucceeded means a picture can be shown.
		if (!firstKeyFrameReceived && decodedVideoFrameData.isKeyFrame())
		{
			LogUtils.println("-------- got first key frame! connection type: " + (MediaConnectionManager.getMediaConnTypeByValue(m_connType)).name());
			
			firstKeyFrameReceived = true;
			
			handleConnResult(getMediaConnTypeByValue(m_connType), true);
			
			ActivityLogHelper.getInstance().setDecodedFirstKeyFrame();
		}
		
		// Frames decoded after stopVideo has cleared renderRunning are dropped instead of queued.
		if (renderRunning)
			decodedFrameQueue.add(decodedVideoFrameData);
	}
	
	@Override
	public void videoSizeUpdated(int width, int height)
	{	
		this.videoWidth = width;
		this.videoHeight = height;

		if (imageListener != null)
			imageListener.videoSizeUpdated(width, height);
	}

	/**
	 * start a timeout timer, otherwise, streaming lasts forever and user has to explicitly call stopVideo(),  
	 */
	private void startTimeoutTimer(int milliSeconds)
	{
		cancelTimeoutTimer();
		
		// Runs on the Timer's own thread. Audio for the same device is stopped first; if no audio
		// manager is found, the exception is caught. stopVideo only posts teardown to the main
		// handler, then the listener is told about the timeout.
		TimerTask task = new TimerTask()
		{

			@Override
			public void run()
			{
				try
				{
					AudioConnectionManager.getAudioConnectionManagerByDeviceId(m_deviceId).stopAudio();
											
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					stopVideo();
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				if (imageListener != null)
					imageListener.timeout();
			}
			
		};
		
		timeoutTimer = new Timer();
		timeoutTimer.schedule(task, milliSeconds);
	}
	
	private void cancelTimeoutTimer()
	{
		if (timeoutTimer != null)
		{
			// Cancelling discards the pending task; stopVideo calls this so a stopped session does
			// not time out later.
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
		
	/**
	 * Layout: byte 0 'w', byte 1 '1', bytes 2-5 a little-endian dataLen equal to the packet size
	 * minus 6, four header bytes, then a payload of dataLen-4 bytes holding length-prefixed
	 * frames. Example: a 114-byte packet has dataLen 108 and a 104-byte payload, which could be
	 * one 4-byte prefix plus a 100-byte frame.
	 */
	@Override
	protected void processP2PData(byte[] rawData, long seq)
	{
		int dataLen = 0, rawDataSize = rawData.length;
		
		if (rawDataSize < 6) {
			LogUtils.println("Video processP2PData: imcomplete packet, size=" + rawDataSize);
			return;
		}
		
		byte CMD = rawData[0];
		byte AID = rawData[1];
		
		if ((CMD != 'w') || (AID != '1')) {
			LogUtils.println("Video processP2PData: invalid packet header, cmd=" + CMD + ", AID=" + AID);
			return;
		}
		
		dataLen = (rawData[2] & 0xff) << 0;
		dataLen += (rawData[3] & 0xff) << 8;
		dataLen += (rawData[4] & 0xff) << 16;
		dataLen += (rawData[5] & 0xff) << 24;
		
		// dataLen of at least 4 with an exact size match guarantees bytes 6-9 exist.
		if (dataLen < 4 || (dataLen +6) != rawDataSize) {
			LogUtils.println("Video processP2PData: invalid dataLen=" + dataLen + ", totalLen=" + rawDataSize);
			return;
		}
		
		byte b6 = rawData[6];
		byte b7 = rawData[7];
		byte b8 = rawData[8];
		byte b9 = rawData[9];
		
		// The top three bits of b6 give the encryption type and the low five bits give the codec;
		// b7 is the resolution index, b8 the camera rate, and bit 0 of b9 the I-frame flag.
		byte encryptType = (byte)((b6 & 0xE0) >> 5);
		int codec = (b6 & 0x1F);
		int resIndex = b7;
		int cameraGenFps = b8;
		
		boolean isIFrame = false;
		if ((b9 & (byte)0x01) == 1) {
			isIFrame = true;
		}
		
		// 4bytes payloadLen, payloadLen = totalLen - 6 - 4
		int totalLen = dataLen - 4;
		
		// Zero when dataLen is exactly 4, meaning the header carries no payload.
		if (totalLen <= 0)
		{
			LogUtils.println("Video processP2PData: invalid combinedBuffer size=" + totalLen);
			return;
		}
		
		// At least 524288 bytes (512 * 1024), or the payload size if that is larger, giving
		// decryption output room.
		byte[] combinedBuffer = new byte[Math.max(512*1024, totalLen)];
		
		// For type 1 the payload is decrypted into combinedBuffer and the returned length replaces
		// totalLen. Without an AES key, ret stays 0 and the packet is dropped.
		if (encryptType == 1)
		{
			byte[] encBuffer = new byte[totalLen];
			System.arraycopy(rawData, 10, encBuffer, 0, totalLen);
			
			int ret = 0;
			
			if (!TextUtils.isEmpty(m_aesKey))
				ret = Seedonkp2pWrapper.AESDec(m_aesKey.getBytes() , 16, encBuffer, totalLen, combinedBuffer, combinedBuffer.length);				
			
			if (ret <= 0) {
				LogUtils.println("Video processP2PData: AESDec failed, ret=" + ret);
				return;
			}
			
			totalLen = ret;
		} else {
			System.arraycopy(rawData, 10, combinedBuffer, 0, totalLen);	
		}

		// 4bytes frameLen(little-endian), couldn't be 0. 
		int offset = 0;
		
		// The loop runs while a 4-byte length prefix fits. A bad frame length drops the rest of
		// the packet, but frames already passed on stay delivered.
		while ((offset + 4) <= totalLen)
		{
			int frameLen = 0, frameOffset = 0;
			
			frameLen = (combinedBuffer[offset++] & 0xff) << 0;
			frameLen += (combinedBuffer[offset++] & 0xff) << 8;
			frameLen += (combinedBuffer[offset++] & 0xff) << 16;
			frameLen += (combinedBuffer[offset++] & 0xff) << 24;
			frameOffset = offset;
			
			if (frameLen <= 0 || (frameOffset + frameLen) > totalLen) {
				LogUtils.println("Video processP2PData: invalid video frameLen=" + frameLen + ", totalLen=" + totalLen);
				return;
			}
			
			// Only H264 or MPEG4 frames are checked. Once a frame is promoted, isIFrame stays true
			// for the rest of this packet.
			if (!isIFrame)
				if (frameLen > 4 && (combinedBuffer[frameOffset + 4]) == (byte)0x67 && (codec == Device.Codec.H264.getValue() || codec == Device.Codec.MPEG4.getValue())) // key frame flag - for force starting video view
					isIFrame = true;
			
			// The peer id is passed as the source, and handleVideoData accepts the frame only if
			// it equals the device alias.
			handleVideoData(m_peerId, resIndex, codec, seq, isIFrame, combinedBuffer, frameOffset, frameLen, cameraGenFps);
			offset = frameOffset + frameLen;
		}
	}

	/**
	 * Layout: byte 0 must be 5, bytes 2-5 a big-endian source-id length, the source id, a
	 * big-endian dataLen that must end exactly at the packet end, four header bytes, then
	 * little-endian length-prefixed frames. No decryption is done here.
	 */
	@Override
	protected void processServerRelayData(byte[] rawData, long seq)
	{
		int dataLen = 0, rawDataSize = rawData.length;
		
		if (rawDataSize < 6) {
			LogUtils.println("Video processServerRelayData: imcomplete packet, size=" + rawDataSize);
			return;
		}
		
		byte CMD = rawData[0];
		byte AID = rawData[1];
		
		if (CMD != '\005') {
			LogUtils.println("Video processServerRelayData: invalid packet header, cmd=" + CMD);
			return;
		}
		
		int srcIDLen = (rawData[2] & 0xff) << 24;
		srcIDLen += (rawData[3] & 0xff) << 16;
		srcIDLen += (rawData[4] & 0xff) << 8;
		srcIDLen += (rawData[5] & 0xff) << 0;
		
		// The limit of size minus 10 leaves room for the 6-byte prefix and the 4-byte dataLen read
		// next.
		if (srcIDLen < 0 || srcIDLen > rawDataSize - 10) {
			LogUtils.println("Video processServerRelayData: invalid srcIdLen=" + srcIDLen, ", totalLen=" + rawDataSize);
			return;
		}
		
		// Decoded with the platform default charset.
		String srcId = new String(rawData, 6, srcIDLen);
		
		int offset = 6 + srcIDLen;
		
		// 4bytes dataLen (big-endian)
		dataLen = (rawData[offset++] & 0xff) << 24;
		dataLen += (rawData[offset++] & 0xff) << 16;
		dataLen += (rawData[offset++] & 0xff) << 8;
		dataLen += (rawData[offset++] & 0xff) << 0;
		
		// Example: a 3-byte source id leaves offset at 13 after dataLen, so the packet must be 13
		// + dataLen bytes long; dataLen of at least 4 keeps the header bytes in range.
		if (dataLen < 4 || (offset + dataLen)!= rawDataSize) {
			LogUtils.println("Video processServerRelayData: invalid dataLen=" + dataLen + ", totalLen=" + rawDataSize);
			return;
		}
		
		byte b6 = rawData[offset++];
		byte b7 = rawData[offset++];
		byte b8 = rawData[offset++];
		byte b9 = rawData[offset++];
		
		int codec = (b6 & 0x1F);
		int resIndex = b7;
		int cameraGenFps = b8;
		
		// 4bytes frameLen(little-endian), couldn't be 0. 
		while ((offset + 4) <= rawDataSize)
		{
			int frameLen = 0, frameOffset = 0;
			
			frameLen = (rawData[offset++] & 0xff) << 0;
			frameLen += (rawData[offset++] & 0xff) << 8;
			frameLen += (rawData[offset++] & 0xff) << 16;
			frameLen += (rawData[offset++] & 0xff) << 24;
			frameOffset = offset;
			
			if (frameLen <= 0 || (frameOffset + frameLen) > rawDataSize) {
				LogUtils.println("Video processServerRelayData: invalid video frameLen=" + frameLen + ", totalLen=" + rawDataSize);
				return;
			}
			// Every relay frame is passed as a key frame.
			handleVideoData(srcId, resIndex, codec, seq, true, rawData, frameOffset, frameLen, cameraGenFps);
			
			offset = frameOffset + frameLen;
		}
	}
	
    @Override
    protected void OnCheckDataReceiveTimeout(long idleTime) {
    	
    	if (imageListener != null)
        	imageListener.notReceivingForTooLong(idleTime);
    }
	
	private class VideoRenderRunnable implements Runnable
	{

		@Override
		public void run() {
			LogUtils.println("video render thread start---");
			
			while (renderRunning)
			{

				long startTime = System.currentTimeMillis();
				
				// The count is read before removal and also raises the pacing rate below, so a
				// backlog drains faster.
				int waitingFrameCount = decodedFrameQueue.size();
				
				if (waitingFrameCount > 0)
				{
					DecodedVideoFrameData decodedFrameData = decodedFrameQueue.remove(0);
					
					if (imageListener != null)
					{
						int width = decodedFrameData.getWidth();
						int height = decodedFrameData.getHeight();
						
						int videoFormat = decodedFrameData.getMediaFormat();
						
						int rawDataSize = decodedFrameData.getRawDataSize();
						
						// Exactly one buffer kind is passed; the other array argument is null with
						// length 0.
						if (decodedFrameData.isYuv())
						{
							byte[] yuvVideoFrameData = decodedFrameData.getYuvVideoFrameData();
							
							imageListener.imageUpdated(null, 0, yuvVideoFrameData, yuvVideoFrameData.length, decodedFrameData.isKeyFrame(), width, height, ImageListener.BUFFER_YUV420P, videoFormat, rawDataSize);
						} else {
							int[] imageData = decodedFrameData.getBgraVideoFrameData();
							
							imageListener.imageUpdated(imageData, imageData.length, null, 0, decodedFrameData.isKeyFrame(), width, height, ImageListener.BUFFER_ARGB32, videoFormat, rawDataSize);
						}
					}
				}
				
				// render rate: real fps, else vbr fps, else camera fps, else 1; plus queued frames to catch up
				int t1 = 0;
				if (realFps < 1)
				{
					if (newFps < 1)
					{
						if (cameraFps < 1)
						{
							t1 = 1;
						} else {
							t1 = (int)cameraFps;
						}
					} else {
						t1 = (int)newFps;
					}
				} else {
					t1 = (int)realFps;
				}
				
				// Example: realFps 0, newFps 12.5 and 3 queued frames give t1 12, fps 15 and a 66
				// ms span; after 10 ms of work the loop sleeps 56 ms, as one 50 ms step plus 6 ms.
				int fps = t1 + waitingFrameCount;
				
				long spanInterval = (long)(1000.0 / fps);
				
				long endTime = System.currentTimeMillis();
				long offset = endTime - startTime;
				
				// A clock moving backwards would otherwise lengthen the sleep.
				if (offset < 0)
					offset = 0;
				
				long sleepInterval = spanInterval - offset;
				
				// Waits of 50 ms or less are not slept at all.
				if (sleepInterval > 0 && sleepInterval > 50) {
					// sleep in 50 ms steps so a stop request is noticed quickly
					
					try {
						long sleepTimes = sleepInterval / 50;
						long remainValue = sleepInterval % 50;
						
						for (int n = 0; renderRunning && n < sleepTimes; n++)
							Thread.sleep(50);
						
						if (renderRunning)
							Thread.sleep(remainValue);
						
						else
							break;
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Frames still queued when rendering stops are discarded.
			decodedFrameQueue.clear();
			
			LogUtils.println("video render thread exit---");
		}
		
	}
}
