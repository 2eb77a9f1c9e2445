package com.renriza.im;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.mjpeg.JpegDecoder;
import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Video decoding to I420 and MP4 writing (H.264 video, 8 kHz mono 16-bit PCM audio), done with
 * jcodec. jcodec keeps samples signed (value - 128); this class converts at its edges, so callers
 * only ever see plain I420 bytes.
 */
public class MediaWrapper {

    private static final String TAG = "MediaWrapper";

    private int width = 0;
    private int height = 0;

    private org.jcodec.common.VideoDecoder decoder = null;
    private byte[][] decodePlanes = null;

    private RecordingListener recordingListener = null;
    private String writerPath = null;
    private SeekableByteChannel writerChannel = null;
    private MP4Muxer muxer = null;
    private MuxerTrack videoTrack = null;
    private PCMMP4MuxerTrack audioTrack = null;
    private boolean writerWithAudio = false;
    private H264Encoder encoder = null;
    private ByteBuffer encodeBuffer = null;
    private long writerStartTime = 0;
    private long frameNo = 0;
    // each video sample is written when the next arrives, so its duration is known
    private ByteBuffer pendingFrame = null;
    private long pendingPts = 0;
    private boolean pendingKey = false;
    private long lastDuration = 100;

    public MediaWrapper(int type) {
    }

    /**
     * Sets the frame size for decoding and writing; decoder buffers are sized (in whole macroblocks) from it.
     */
    public void InitFfmpegVideo(int w, int h) {
        width = w;
        height = h;
        int size = ((w + 15) & ~15) * ((h + 15) & ~15);
        // three full-size planes so 4:2:0, 4:2:2 and 4:4:4 output all fit
        decodePlanes = new byte[][]{new byte[size], new byte[size], new byte[size]};
    }

    public void Destroy() {
        if (muxer != null)
            closeWriter();
        decoder = null;
        decodePlanes = null;
        encoder = null;
        encodeBuffer = null;
    }

    public boolean OpenVideoDecoder(int codec) {
        if (codec == Device.Codec.H264.getValue())
            decoder = new H264Decoder();
        else if (codec == Device.Codec.MJPEG.getValue())
            decoder = new JpegDecoder();
        else if (codec == Device.Codec.MPEG4.getValue())
            decoder = new MPEG4Decoder();
        else
            decoder = null;
        return decoder != null;
    }

    /**
     * Decodes one frame (an H.264 access unit in Annex-B, a JPEG, or an MPEG-4 frame) into out as
     * I420 at its displayed size. yuvSize receives {width, height}. Returns the number of bytes
     * written, or 0 when no picture came out (e.g. P-frames before the first key frame), or -1 on error.
     */
    public int decodeVideoOutYUV(byte[] data, int offset, int len, byte[] out, int outOffset, int outLen, int[] yuvSize) {
        if (decoder == null || decodePlanes == null)
            return -1;
        Picture pic;
        try {
            pic = decoder.decodeFrame(ByteBuffer.wrap(data, offset, len), decodePlanes);
        } catch (Exception e) {
            LogUtils.println(TAG, "decode failed: " + e);
            return -1;
        }
        if (pic == null)
            return 0;
        int w = pic.getCroppedWidth() & ~1;
        int h = pic.getCroppedHeight() & ~1;
        int size = w * h * 3 / 2;
        if (size > outLen)
            return -1;
        ColorSpace cs = pic.getColor();
        int pos = outOffset;
        for (int c = 0; c < 3; c++) {
            // output plane c is full size for Y, half in both directions for U and V
            int sub = c == 0 ? 0 : 1;
            int pw = w >> sub, ph = h >> sub;
            byte[] plane = pic.getPlaneData(c);
            int stride = pic.getPlaneWidth(c);
            int sx = pic.getStartX() >> cs.compWidth[c];
            int sy = pic.getStartY() >> cs.compHeight[c];
            for (int y = 0; y < ph; y++) {
                int row = (sy + ((y << sub) >> cs.compHeight[c])) * stride + sx;
                for (int x = 0; x < pw; x++) {
                    out[pos++] = (byte) (plane[row + ((x << sub) >> cs.compWidth[c])] + 128);
                }
            }
        }
        if (yuvSize != null && yuvSize.length >= 2) {
            yuvSize[0] = w;
            yuvSize[1] = h;
        }
        return size;
    }

    public void setRecordingListener(RecordingListener listener) {
        recordingListener = listener;
    }

    /**
     * Opens an MP4 file with an H.264 video track of the InitFfmpegVideo size and, if withAudio, a
     * PCM track once audio arrives. H.264 streams are written as received (addH264Video); other
     * codecs are handed over as decoded frames (addYuvVideo/addBgraVideo) and encoded here. The
     * last argument is unused.
     */
    public boolean OpenVideoWriter(String path, boolean withAudio, int codec, int option) {
        if (muxer != null)
            closeWriter();
        try {
            writerChannel = NIOUtils.writableChannel(new File(path));
            muxer = MP4Muxer.createMP4MuxerToChannel(writerChannel);
            videoTrack = muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420));
            // the audio track is added with the first samples: a track without any is unreadable
            writerWithAudio = withAudio;
        } catch (Exception e) {
            LogUtils.println(TAG, "OpenVideoWriter failed: " + e);
            NIOUtils.closeQuietly(writerChannel);
            writerChannel = null;
            muxer = null;
            return false;
        }
        writerPath = path;
        writerStartTime = System.currentTimeMillis();
        frameNo = 0;
        pendingFrame = null;
        lastDuration = 100;
        encoder = null;
        LogUtils.println(TAG, "OpenVideoWriter " + path + ", codec=" + codec + ", audio=" + withAudio);
        return true;
    }

    /**
     * Finishes the file and then reports it to the RecordingListener.
     */
    public void closeWriter() {
        if (muxer == null)
            return;
        boolean done = false;
        try {
            if (pendingFrame != null)
                writeVideoSample(null, pendingPts + lastDuration, false);
            muxer.finish();
            done = true;
        } catch (Exception e) {
            LogUtils.println(TAG, "closeWriter failed: " + e);
        }
        NIOUtils.closeQuietly(writerChannel);
        muxer = null;
        writerChannel = null;
        videoTrack = null;
        audioTrack = null;
        pendingFrame = null;
        String path = writerPath;
        writerPath = null;
        if (done && recordingListener != null)
            recordingListener.scanMedia(path);
    }

    /**
     * One H.264 access unit in Annex-B, stamped with the time since the writer opened; dropped
     * until the first key frame.
     */
    public boolean addH264Video(byte[] data, int offset, int len) {
        if (muxer == null)
            return false;
        ByteBuffer frame = ByteBuffer.allocate(len);
        frame.put(data, offset, len);
        frame.flip();
        boolean key = isH264KeyFrame(frame);
        // the file starts at a key frame: frames before it cannot be decoded and carry no SPS/PPS
        if (!key && frameNo == 0 && pendingFrame == null)
            return false;
        return writeVideoSample(frame, System.currentTimeMillis() - writerStartTime, key);
    }

    /**
     * One I420 frame (tsMs since recording start), encoded to H.264.
     */
    public boolean addYuvVideo(byte[] yuv, int offset, int len, long tsMs, int w, int h) {
        if (muxer == null || len < w * h * 3 / 2)
            return false;
        Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
        int pos = offset;
        for (int c = 0; c < 3; c++) {
            int sub = c == 0 ? 0 : 1;
            int pw = w >> sub, ph = h >> sub;
            byte[] plane = pic.getPlaneData(c);
            int stride = pic.getPlaneWidth(c);
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++)
                    plane[y * stride + x] = (byte) ((yuv[pos++] & 0xFF) - 128);
            }
        }
        return encodeAndWrite(pic, tsMs);
    }

    /**
     * One frame of ARGB ints (Android's Bitmap.getPixels layout), encoded to H.264.
     */
    public boolean addBgraVideo(int[] argb, int offset, int len, long tsMs, int w, int h) {
        if (muxer == null || len < w * h)
            return false;
        Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] py = pic.getPlaneData(0), pu = pic.getPlaneData(1), pv = pic.getPlaneData(2);
        int ys = pic.getPlaneWidth(0), cs = pic.getPlaneWidth(1), ch = pic.getPlaneHeight(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[offset + y * w + x];
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                // BT.601 limited range, stored signed (value - 128)
                py[y * ys + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16 - 128);
                if ((x & 1) == 0 && (y & 1) == 0 && (x >> 1) < cs && (y >> 1) < ch) {
                    pu[(y >> 1) * cs + (x >> 1)] = (byte) ((-38 * r - 74 * g + 112 * b + 128) >> 8);
                    pv[(y >> 1) * cs + (x >> 1)] = (byte) ((112 * r - 94 * g - 18 * b + 128) >> 8);
                }
            }
        }
        return encodeAndWrite(pic, tsMs);
    }

    /**
     * 16-bit little-endian mono PCM at 8 kHz; dropped when the writer was opened without audio.
     */
    public boolean addPcmAudio(byte[] pcm, int offset, int len) {
        if (muxer == null || !writerWithAudio)
            return false;
        try {
            if (audioTrack == null)
                audioTrack = muxer.addPCMAudioTrack(new AudioFormat(8000, 16, 1, true, false));
            ByteBuffer buf = ByteBuffer.allocate(len);
            buf.put(pcm, offset, len);
            buf.flip();
            audioTrack.addSamples(buf);
            return true;
        } catch (Exception e) {
            LogUtils.println(TAG, "addPcmAudio failed: " + e);
            return false;
        }
    }

    /**
     * I420 (Y w*h, then U and V (w/2)*(h/2)) to ARGB ints, BT.601 limited range.
     */
    public static void Yuv420PToArgb(int width, int height, byte[] yuv, int len, int[] argb) {
        int cw = width / 2;
        int uStart = width * height;
        int vStart = uStart + cw * (height / 2);
        for (int y = 0; y < height; y++) {
            int crow = (y >> 1) * cw;
            for (int x = 0; x < width; x++) {
                int c = 1192 * Math.max((yuv[y * width + x] & 0xFF) - 16, 0);
                int u = (yuv[uStart + crow + (x >> 1)] & 0xFF) - 128;
                int v = (yuv[vStart + crow + (x >> 1)] & 0xFF) - 128;
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private boolean encodeAndWrite(Picture pic, long tsMs) {
        try {
            if (encoder == null) {
                encoder = H264Encoder.createH264Encoder();
            }
            int need = pic.getWidth() * pic.getHeight() * 3;
            if (encodeBuffer == null || encodeBuffer.capacity() < need)
                encodeBuffer = ByteBuffer.allocate(need);
            encodeBuffer.clear();
            VideoEncoder.EncodedFrame ef = encoder.encodeFrame(pic, encodeBuffer);
            ByteBuffer data = ef.getData();
            ByteBuffer frame = ByteBuffer.allocate(data.remaining());
            frame.put(data);
            frame.flip();
            return writeVideoSample(frame, tsMs, ef.isKeyFrame());
        } catch (Exception e) {
            LogUtils.println(TAG, "encode failed: " + e);
            return false;
        }
    }

    /**
     * Writes the pending sample with its duration up to ptsMs and keeps frame (may be null) as the
     * new pending one.
     */
    private boolean writeVideoSample(ByteBuffer frame, long ptsMs, boolean key) {
        try {
            if (pendingFrame != null) {
                long duration = ptsMs - pendingPts;
                if (duration <= 0)
                    duration = 1;
                lastDuration = duration;
                videoTrack.addFrame(Packet.createPacket(pendingFrame, pendingPts, 1000, duration, frameNo++,
                        pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            }
            pendingFrame = frame;
            pendingPts = ptsMs;
            pendingKey = key;
            return true;
        } catch (Exception e) {
            LogUtils.println(TAG, "video write failed: " + e);
            pendingFrame = null;
            return false;
        }
    }

    private static boolean isH264KeyFrame(ByteBuffer frame) {
        int lim = frame.limit();
        for (int i = frame.position(); i + 3 < lim; i++) {
            if (frame.get(i) == 0 && frame.get(i + 1) == 0 && frame.get(i + 2) == 1) {
                int type = frame.get(i + 3) & 0x1F;
                if (type == 5 || type == 7)
                    return true;
            }
        }
        return false;
    }
}
