/*
 * Runs one audio stream per device over a media connection. startAudio stores the device and
 * listeners, registers the instance in a static map keyed by device id, and posts connection setup
 * to mMainHandler. handleConnResult adds each attempt to the ActivityLogHelper audio log and tells
 * the start listener the outcome. Incoming packets pass through processP2PData or
 * processServerRelayData, which check the framing, decrypt when flagged and hand the payload to
 * handleAudioData. That method decodes or copies the payload into a reused buffer, tracks jitter
 * on some connection types and passes frames to the AudioListener; stopAudio tears everything down
 * on mMainHandler.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.renriza.im.ConnectionManager;
import com.renriza.im.G711;
import com.renriza.im.MediaConnectionManager;
import com.renriza.im.Seedonkp2pWrapper;

import java.util.Hashtable;

public class AudioConnectionManager extends MediaConnectionManager {
	/**
	 * Shared by all instances. It holds at most one manager per device id: the last one whose
	 * startAudio got past the argument checks.
	 */
	private static final Hashtable<String, AudioConnectionManager> audioManagersByDeviceId = new Hashtable<String, AudioConnectionManager>();

	/**
	 * Reused for every frame, and the listener receives this same array each time, so its contents
	 * change with the next frame.
	 */
	private byte[] audioBuffer = null;
	private AudioListener audioListener = null;
	private OnAudioStartFinishedListener startListener;
	private boolean jitterStarted = false;
	private long firstFrameIndex = 0;
	private long firstArrivalMillis = 0;
	private long initDelayMillis = 0;
	private long jitterSumMillis = 0;
	private long jitterSampleCount = 0;
	private boolean jitterFirstSample = true;
	/**
	 * Catch-up starts only when the window average rises more than this many milliseconds above
	 * the baseline delay.
	 */
	private long maxJitterMillis = 200;
	private long jitterToCoverMillis = 0;
	private boolean talkbackRunning = false;

	public AudioConnectionManager() {
		super(false);
	}

	public void startAudio(final Device device, OnAudioStartFinishedListener startListener, AudioListener audioListener) {
		startAudio(device, MediaConnType.AUTO, startListener, audioListener);
	}

	public void startAudio(final Device device, MediaConnType preferredMediaConnType, OnAudioStartFinishedListener startListener, AudioListener audioListener) {
		if (ConnectionManager.getInstance() == null
				|| device == null
				|| device.getDeviceId() == null
				|| device.getDeviceId().length() == 0) {
			// This fails before the device is stored, so the new start listener is stored first and
			// notified here when handleConnResult has no device to report against.
			this.startListener = startListener;
			handleConnResult(preferredMediaConnType, false);
			if (m_currentDevice == null && startListener != null) {
				startListener.onAudioStartFailed();
			}
			return;
		}

		m_currentDevice = device;
		this.m_deviceAlias = device.getDeviceAlias();
		this.m_deviceId = device.getDeviceId();
		this.audioListener = audioListener;
		this.startListener = startListener;
		audioManagersByDeviceId.put(this.m_deviceId, this);

		final MediaConnType mediaConnType = preferredMediaConnType;
		Runnable task = new Runnable() {
			public void run() {
				ActivityLogHelper.getInstance().startAudioLog();
				setupMediaConnection((DeviceInfo) device, mediaConnType);
			}
		};

		// Posting makes the log start and the connection setup run on mMainHandler's thread after
		// this call returns.
		mMainHandler.post(task);
	}

	public void stopAudio() {

		Runnable task = new Runnable() {
			public void run() {
				stopConnectResponseTimer();
				stopCheckDataRecvTimer();
				closeMediaConnection();
				// Removes the entry only if it still points to this manager, so a newer manager
				// for the same device stays registered.
				if (audioManagersByDeviceId.get(m_deviceId) == AudioConnectionManager.this) {
					audioManagersByDeviceId.remove(m_deviceId);
				}
				m_currentDevice = null;
				m_deviceAlias = "";
				m_deviceId = "";
				audioListener = null;
				startListener = null;

				if (ActivityLogHelper.getInstance().isAudioLogStarted()) {
					ActivityLogHelper.getInstance().resetAudioLog();
				}
			}
		};
		mMainHandler.post(task);
	}

	public static AudioConnectionManager getAudioConnectionManagerByDeviceId(
			String deviceId) {
		return audioManagersByDeviceId.get(deviceId);
	}

	public boolean sendTalkback(byte[] pcmData, int length) {
		boolean success = false;
		// Type 0 sends through the shared ConnectionManager, type -1 sends nothing and returns
		// false, and any other type uses the inherited sendTalkbackData.
		if (m_connType == 0) {
			if (ConnectionManager.getInstance() != null) {
				success = ConnectionManager.getInstance().sendTalkbackData(pcmData,
						length);
			}
		} else if (m_connType != -1) {
			success = sendTalkbackData(pcmData, length);
		}

		return success;
	}

	@Override
	protected void handleConnType(int connType) {
		if (audioListener != null) {
			audioListener.audioConnTypeUpdated(connType);
		}
	}

	@Override
	protected void handleConnResult(MediaConnType mediaConnType, boolean success) {
		// With no current device there is nothing to report against, so the audio log is discarded
		// and no listener is called; the early failure path in startAudio relies on this.
		if (m_currentDevice == null) {
			LogUtils.println("AudioConnectionManager: handleConnResult, m_currentDevice = null" +
					", success=" + success);
			ActivityLogHelper.getInstance().resetAudioLog();
			return;
		}

		boolean useEncryption = !TextUtils.isEmpty(m_aesKey);
		String connName;

		switch (mediaConnType) {
			case P2P_TCP:
				// The log code comes from the connection path and from whether an AES key is set.
				// A successful encrypted P2P_TCP attempt logs "ADTA SC"; a failed P2P_TCP attempt
				// without a key logs "ADTN FL".
				connName = "ADT" + (useEncryption ? "A" : "N");
				break;

			case RTP:
				connName = "APR" + (useEncryption ? "A" : "N");
				break;

			default:
				connName = "ASTN";
				break;
		}

		String logCode = connName + (success ? " SC" : " FL");

		Bundle data = new Bundle();
		data.putString("cn", logCode);
		ActivityLogHelper.getInstance().addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), data);

		// A failed SERVER_RELAY attempt uploads the audio log at once instead of waiting for the
		// timeout task.
		if (!success && mediaConnType == MediaConnType.SERVER_RELAY) {
			ActivityLogHelper.getInstance().flushAudioLog();
		}

		if (success) {

			stopConnectResponseTimer();
			startCheckDataRecvTimer();

			// Clearing the jitter state makes the first frame on the new connection the timing
			// reference.
			jitterStarted = false;
			jitterFirstSample = true;
			jitterToCoverMillis = 0;

			if (startListener != null) {
				startListener.onAudioStartSucceeded();
			}
		} else {
			if (startListener != null) {
				startListener.onAudioStartFailed();
			}
		}
	}

	// mediaFormat 8195 is speex, 8194 is G.711
	public void handleAudioData(String srcId, int mediaFormat,
                                long frameIndex, boolean rawPcm, byte[] buffer, int startOffset, int size) {
		try {
			// The range is checked before any copy, so the copies below stay inside the source
			// array.
			if (startOffset < 0 || size < 0 || startOffset + size > buffer.length) {
				LogUtils.println("handleAudioData: invalid offset=" + startOffset + ", size=" + size);
				return;
			}

			if (audioBuffer != null
					&&
					((mediaFormat == 8195 && audioBuffer.length != 640)
							||
							(mediaFormat == 8193 && audioBuffer.length != 8192)
							||
							(mediaFormat == 8194 && audioBuffer.length != 8192))) {
				audioBuffer = null;
			}

			if (audioBuffer == null) {
				audioBuffer = new byte[mediaFormat == 8195 ? 640 : 8192];
			}

			if (mediaFormat == 8195) {
				LogUtils.println("speex audio is no longer support");
			} else if (mediaFormat == 8193) {
				// A size that is a multiple of 644 has a 4-byte prefix skipped, so one 644-byte
				// frame yields 640 bytes, reported as 640 with the flag false. Any other size is
				// copied whole and reported with its own length and the flag true.
				if (size % 644 == 0) {
					if (size < 4 || size - 4 > audioBuffer.length) {
						LogUtils.println("handleAudioData: invalid audio size=" + size);
						return;
					}
					System.arraycopy(buffer
							, startOffset + 4, audioBuffer, 0, size - 4);
					if (audioListener != null) {
						audioListener.audioUpdated(null, audioBuffer, 640, false);
					}
				} else {
					if (size > audioBuffer.length) {
						LogUtils.println("handleAudioData: invalid audio size=" + size);
						return;
					}
					System.arraycopy(buffer
							, startOffset, audioBuffer, 0, size);
					if (audioListener != null) {
						audioListener.audioUpdated(null, audioBuffer, size, true);
					}
				}
			} else if (mediaFormat == 8194) {
				int decodedSize = 0;
				if (size > 0) {
					// Decoding writes two output bytes per input byte, so input is capped at half
					// the buffer: 4096 bytes decode to 8192.
					if (size > audioBuffer.length / 2) {
						LogUtils.println("handleAudioData: invalid audio size=" + size);
						return;
					}
					G711.decode(buffer, startOffset, size, audioBuffer);
					decodedSize = size * 2;

					// jitter is only tracked for connection types 8 and 9
					if (m_connType == 8 || m_connType == 9) {
						if (!jitterStarted) {
							jitterStarted = true;
							firstArrivalMillis = System.currentTimeMillis();
							firstFrameIndex = frameIndex;
						} else {
							long arrivalMillis = System.currentTimeMillis();
							// The expected play time moves size/8 ms per frame-index step, and the
							// multiplication happens before the division. With 160-byte frames, a
							// frame 5 indexes after the reference is due 100 ms after the first
							// arrival. mediaJitter is how much later than that it actually
							// arrived.
							long playMillis = firstArrivalMillis + (frameIndex - firstFrameIndex) * size / 8;
							long mediaJitter = arrivalMillis - playMillis;

							if (jitterFirstSample) {
								jitterFirstSample = false;
								initDelayMillis = mediaJitter;
								jitterSumMillis = 0;
								jitterSampleCount = 0;
							}

							jitterSumMillis += mediaJitter;
							++jitterSampleCount;

							long averageJitter = jitterSumMillis / jitterSampleCount;

							// While no catch-up is pending, the baseline follows the average
							// downward, so it keeps the lowest average seen.
							if (jitterToCoverMillis <= 0 && averageJitter < initDelayMillis) {
								initDelayMillis = averageJitter;
							}

							// Every 100 samples the window average is compared with the baseline,
							// and then the window restarts. With a baseline of 50 and an average
							// of 330 the excess is 280, which is above 200, so 280 ms is set to be
							// covered.
							if (jitterSampleCount % 100 == 0) {
								if (jitterToCoverMillis <= 0) {
									if (averageJitter - initDelayMillis > maxJitterMillis) {
										jitterToCoverMillis = averageJitter - initDelayMillis;
										LogUtils.println("audio player frameIndex=" + frameIndex + ", jitter to cover=" + jitterToCoverMillis);
									}
								}

								jitterSumMillis = 0;
								jitterSampleCount = 0;
							}

							// Each frame works off size/8 ms and raises the baseline by the same
							// amount. With 160-byte frames, 280 ms takes 14 frames: the first 13
							// are withheld, and the 14th, which brings the value to 0, is
							// delivered, leaving the baseline at 330.
							if (jitterToCoverMillis > 0) {
								long delay = size / 8;
								jitterToCoverMillis -= delay;
								initDelayMillis += delay;
								LogUtils.println("audio player frameIndex=" + frameIndex + ", jitter to cover=" + jitterToCoverMillis + ", init_delay=" + initDelayMillis);
							}
						}
					} else {
						jitterToCoverMillis = 0;
					}

					if (audioListener != null) {
						if (jitterToCoverMillis <= 0) {
							audioListener.audioUpdated(null, audioBuffer, decodedSize, true);
						}
					}
				}
			}
		} catch(Exception e) {}
	}

	@Override
	protected void processP2PData(byte[] data, long frameIndex) {
		int totalLen = data.length;
		// decode data
		if (data[0] == 119
				&& data[1] == 97) {

			if (6 > totalLen) {
				LogUtils.println("Audio processP2PData: imcomplete packet, size=" + totalLen);
				return;
			}

			// Little-endian length of everything after the 6-byte header. It must be at least 4
			// and must match the packet exactly, so a 178-byte packet needs 172.
			int dataLen = ((data[2] & 0xff) << 0)
					+ ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16)
					+ ((data[5] & 0xff) << 24);

			if (dataLen < 4 || dataLen + 6 != totalLen) {
				LogUtils.println("Audio processP2PData: invalid dataLen=" + dataLen + ", totalLen=" + totalLen);
				return;
			}

			int pos = 6;

			// The low five bits select the format: 0, 1, or any other value, which maps to 8194.
			// The top three bits give the encryption mode.
			byte firstByte = data[pos];
			int audioType = firstByte & 0x1f;
			int audioFormat = 8194;
			switch (audioType) {
			case 0:
				audioFormat = 8195;
				break;
			case 1:
				audioFormat = 8193;
				break;
			case 2:
			default:
				audioFormat = 8194;
				break;
			}

			byte encryptMode = (byte) ((firstByte & 0xe0) >> 5);
			int combinedLen = dataLen - 4;

			if (combinedLen <= 0) {
				LogUtils.println("Audio processP2PData: invalid combinedBuffer size=" + combinedLen);
				return;
			}

			byte[] combinedBuffer = new byte[256 * 1024];
			int combinedBufferSize = combinedBuffer.length;

			if (combinedLen > combinedBufferSize) {
				LogUtils.println("Audio processP2PData: invalid combinedBuffer size=" + combinedLen);
				return;
			}

			if (encryptMode == 1) {
				// AES encryption
				byte[] encryptedCombinedBuffer = new byte[combinedLen];

				// skip the type byte and the 3 bytes after it
				pos += 4;

				System.arraycopy(data, pos, encryptedCombinedBuffer, 0, combinedLen);
				int ret = 0;

				if (!TextUtils.isEmpty(m_aesKey)) {
					ret = Seedonkp2pWrapper.AESDec(m_aesKey.getBytes(), 16,
							encryptedCombinedBuffer, combinedLen, combinedBuffer,
							combinedBufferSize);
				}

				// An empty key leaves ret at 0, so the packet is dropped as a failed decryption. A
				// positive result is taken as the decrypted length.
				if (ret <= 0) {
					LogUtils.println("Audio processP2PData: AESDec failed, ret=" + ret);
					return;
				}

				combinedLen = ret;
			} else {
				// skip the type byte and the 3 bytes after it
				pos += 4;
				System.arraycopy(data, pos, combinedBuffer, 0, combinedLen);
			}

			pos = 0;

			if (combinedLen <= 4) {
				LogUtils.println("Audio processP2PData: invalid audioLen, size=" + combinedLen);
				return;
			}

			byte[] rtpData = combinedBuffer;

			// Inside the combined block, a little-endian audio length must be 4 or 8 less than the
			// block. The payload starts 8 bytes in, so a 168-byte block gives a 160-byte frame at
			// offset 8.
			int audioLen = ((rtpData[pos++] & 0xff) << 0)
					+ ((rtpData[pos++] & 0xff) << 8)
					+ ((rtpData[pos++] & 0xff) << 16) + ((rtpData[pos++]) << 24);

			if (audioLen <= 4 || (audioLen + 4 != combinedLen && audioLen + 8 != combinedLen)) {
				LogUtils.println("Audio processP2PData: invalid combinedLen=" + audioLen + ", totalLen=" + totalLen);
				return;
			}

			pos += 4;

			int size = combinedLen - 8;
			handleAudioData(this.m_peerId, audioFormat, frameIndex, true, combinedBuffer, pos, size);

		} else {
			LogUtils.println("Audio processP2PData: invalid packet header, cmd=" + data[0] + ", AID=" + data[1]);
		}
	}

	@Override
	protected void processServerRelayData(byte[] data, long frameIndex) {
		int totalLen = data.length;

		// decode data
		if (data[0] == 11) {

			if (6 > totalLen)
			{
				LogUtils.println("Audio processServerRelayData: imcomplete packet 1, size=" + totalLen);
				return;
			}

			// Unlike the P2P framing, the source-id length and the data length here are
			// big-endian, read from byte 2 on. The id is decoded with the platform default
			// charset.
			int pos = 2;
			int srcIdLen = ((data[pos++] & 0xff) << 24)
					+ ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8)
					+ ((data[pos++] & 0xff) << 0);

			if (srcIdLen < 0 || srcIdLen > totalLen - pos) {
				LogUtils.println("Audio processServerRelayData: invalid srcIdLen=" + srcIdLen
						, ", totalLen=" + totalLen);
				return;
			}

			String srcId = new String(data, pos, srcIdLen);
			pos += srcIdLen;

			int tlvSize = 8;
			if (pos + 4 > totalLen)
			{
				LogUtils.println("Audio processServerRelayData: imcomplete packet 2, size=" + totalLen);
				return;
			}

			int dataLen = ((data[pos++] & 0xff) << 24)
					+ ((data[pos++] & 0xff) << 16)
					+ ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 0);

			// The data length must exceed 12 and end exactly at the end of the packet. With a
			// 5-byte id, the data length sits at bytes 11 to 14 and the data starts at 15, so 172
			// bytes of data need a 187-byte packet.
			if (dataLen <= 4 + tlvSize || pos + dataLen != totalLen)
			{
				LogUtils.println("Audio processServerRelayData: invalid dataLen=" + dataLen + ", totalLen=" + totalLen);
				return;
			}

			// audio format type
			int audioType = data[pos++];
			int audioFormat = 8194;
			switch (audioType) {
			case 0:
				audioFormat = 8195;
				break;
			case 1:
				audioFormat = 8193;
				break;
			case 2:
			default:
				audioFormat = 8194;
				break;
			}

			// skip left bytes after audio type and before combinedLen
			pos += 3;
			// Past the type byte and the 3 skipped bytes, dataLen becomes the size of the combined
			// block. As on the P2P path, its little-endian length must be 4 or 8 less than that
			// size.
			dataLen -= 4;

			int combinedLen = ((data[pos++] & 0xff) << 0)
					+ ((data[pos++] & 0xff) << 8)
					+ ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);

			if (combinedLen <= 4 || (combinedLen + 4 != dataLen && combinedLen + 8 != dataLen))
			{
				LogUtils.println("Audio processServerRelayData: invalid combinedLen=" + combinedLen + ", totalLen=" + totalLen);
				return;
			}

			pos += 4;

			// The payload begins 8 bytes into the combined block; in the example above it starts
			// at 27 and its 160 bytes end at 187.
			int size = dataLen - 8;
			handleAudioData(srcId, audioFormat, frameIndex, true, data, pos, size);
		} else {
			LogUtils.println("Audio processServerRelayData: invalid packet header, cmd=" + data[0]);
		}
	}

	@Override
	protected void OnCheckDataReceiveTimeout(long timeoutSeconds) {
		LogUtils.println("Have not received audio data for a long time, duration="
				+ timeoutSeconds);
	}

	public void setTalkbackRunning(boolean talkbackRunning) {
		// Only a change from true to false clears jitterStarted, so the next G.711 frame becomes a
		// new timing reference.
		if (this.talkbackRunning && !talkbackRunning) {
			jitterStarted = false;
		}

		this.talkbackRunning = talkbackRunning;
	}

	public interface OnAudioStartFinishedListener {
		void onAudioStartSucceeded();

		void onAudioStartFailed();
	}
}
