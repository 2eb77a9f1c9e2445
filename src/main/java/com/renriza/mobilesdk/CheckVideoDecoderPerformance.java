/*
 * Benchmarks H.264 decoding by replaying two raw resources of length-prefixed frames through a
 * MediaWrapper decoder and timing each decode call. run measures both resources in turn. It then
 * hands the two rates to MyStaticObject, saves them to the default SharedPreferences and finally
 * notifies the listener, all on whichever thread executes run.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renriza.im.MediaWrapper;
import com.renriza.util.MyStaticObject;

import java.io.IOException;
import java.io.InputStream;

public class CheckVideoDecoderPerformance implements Runnable {

	private Context context = null;
	private CheckVideoDecoderPerformanceListener listener = null;
	
	public CheckVideoDecoderPerformance(Context context, CheckVideoDecoderPerformanceListener listener) {
		this.context = context;
			
		this.listener = listener;
	}

	/**
	 * Builds an int from four bytes with the first as least significant. The masks undo Java's
	 * signed byte extension, so {0x10, 0x02, 0x00, 0x00} gives 0x0210, i.e. 528.
	 */
	static int readInt32LittleEndian(byte[] b) {
        return (b[0] & 0xFF) | ((b[1] << 8) & 0xFF00) | ((b[2] << 16) & 0xFF0000) | ((b[3] << 24) & 0xFF000000);
    }
	
	/**
	 * Reads a little-endian width and height header, then records of frame type, length and
	 * payload until a short read or a non-positive length. Returns 0 if an IOException occurs.
	 */
	private int measureDecodeFps(String resolution) {
		try {
			InputStream inputStream = context.getResources().openRawResource(MyStaticObject.getResourceId(context, resolution, "raw"));
			byte[] b = new byte[4];
			inputStream.read(b);
			int width = readInt32LittleEndian(b);
			inputStream.read(b);
			int height = readInt32LittleEndian(b);
			
			double totalIFrameDecodeTime = 0;
			double totalPFrameDecodeTime = 0;
			int iFrameCount = 0;
			boolean startRecord = false;
			int count = 0;
			MediaWrapper decoder = new MediaWrapper(1);
			decoder.InitFfmpegVideo(width, height);
			decoder.OpenVideoDecoder(Device.Codec.H264.getValue());
 			// The buffer holds one 4:2:0 frame, so 1280x720 gives 1,382,400 bytes.
 			byte []yuv = new byte[width * height * 3 / 2];
			while (inputStream.read(b) == b.length) {
				int nalType = readInt32LittleEndian(b);
				if (inputStream.read(b) != b.length)
					break;
				int len = readInt32LittleEndian(b);
				if (len <= 0)
					break;
				byte[] nal = new byte[len];
				if (inputStream.read(nal) != nal.length)
					break;
				long start = System.currentTimeMillis();
				int yuvSize[] = new int[2];
				decoder.decodeVideoOutYUV(nal, 0, nal.length, yuv, 0, yuv.length, yuvSize);
				long end = System.currentTimeMillis();
				if (nalType == 1) {
					iFrameCount++;
					// Frames before the second type-1 frame are not timed. The counter restarts at
					// 1 so that it counts only recorded type-1 frames.
					if (!startRecord && iFrameCount == 2) {
						startRecord = true;
						iFrameCount = 1;
					}
					if (startRecord)
						totalIFrameDecodeTime += (end - start);
				}
				else {
					if (startRecord) {
						totalPFrameDecodeTime += (end - start);
						count++;
					}
				}
			}
			// Example: three recorded type-1 frames taking 30 ms give 500.0 - 10 = 490, and 98
			// other frames taking 980 ms then give 98 * 490 / 980 = 49. A zero other-frame total
			// makes the double division infinite or NaN, which the int cast turns into
			// Integer.MAX_VALUE or 0.
			double iFrameDecodeTime = (500.0 - (totalIFrameDecodeTime / iFrameCount));
			
			int fps = (int) ((count * iFrameDecodeTime) / totalPFrameDecodeTime);
			decoder.Destroy();
			inputStream.close();
			return fps;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void run() {
		if (context == null)
			return;
		int fps720p = measureDecodeFps("_720p");
		int fpsVga = measureDecodeFps("vga");
		MyStaticObject.setMaxDecodeFPS(fps720p, fpsVga);
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();

		editor.putInt("720p_max_fps",
				fps720p);
		editor.putInt("vga_max_fps", fpsVga);
		// commit writes synchronously, so both values are stored before the listener is called.
		editor.commit();
		if (listener != null)
			listener.OnVideoDecoderMaxFPS(fps720p, fpsVga);
	}
}
