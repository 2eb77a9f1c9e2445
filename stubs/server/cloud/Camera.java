// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonObject;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * STAND-IN for a cloud camera (stubs/server, not the real device), doing the device's part of a
 * relayed stream. Video: a test pattern at the size of
 * capability resList[0], its background blue in the full view (settings viewState cam 1) and green
 * in the ROI view (cam 2), with a running frame counter along the top edge, one 32x32 block per
 * bit (white 1, black 0, most significant bit first), encoded with jcodec's H.264 encoder
 * (Annex-B, an IDR with SPS/PPS first and every second), one 0x05 relay packet per frame. Audio: a
 * 1 kHz tone in G.711 A-law, 160 bytes (20 ms) per 0x0B relay packet. Talkback: the A-law it is
 * sent, decoded.
 */
public final class Camera {

    private static final int TONE_HZ = 1000;
    public static final int TONE_AMPLITUDE = 8000;
    public static final int COUNTER_BITS = 16;
    public static final int BLOCK = 32;
    static final int AUDIO_FRAME = 160;

    private final Store store;
    private final Store.Camera cam;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();

    Camera(Store store, Store.Camera cam) {
        this.store = store;
        this.cam = cam;
    }

    /** Frames per second the camera is set to stream (settings.cam.fps, else 10). */
    int fps() {
        synchronized (store) {
            JsonObject c = cam.json.getAsJsonObject("settings").getAsJsonObject("cam");
            return c != null && c.has("fps") ? Math.max(1, c.get("fps").getAsInt()) : 10;
        }
    }

    /** One viewer's video; its own encoder, so its stream starts with an IDR frame. */
    final class Video {
        private final H264Encoder encoder = H264Encoder.createH264Encoder();
        private final Picture picture;
        private final ByteBuffer out;
        private int counter;
        private long lastKey;

        Video() {
            JsonObject res;
            synchronized (store) {
                res = cam.json.getAsJsonObject("cap").getAsJsonObject("cam").getAsJsonArray("resList").get(0).getAsJsonObject();
            }
            picture = Picture.create(res.get("w").getAsInt(), res.get("h").getAsInt(), ColorSpace.YUV420J);
            out = ByteBuffer.allocate(picture.getWidth() * picture.getHeight() * 3);
        }

        /** Milliseconds from one frame to the next. */
        long interval() {
            return 1000 / fps();
        }

        /** Draws and encodes the next frame: one relay packet (codec 3 = H.264, resIndex 0). */
        byte[] next() {
            draw(counter++);
            out.clear();
            // an IDR frame (SPS, PPS, IDR slice) every second, the first one at once
            long now = System.currentTimeMillis();
            encoder.setKeyInterval(now - lastKey >= 1000 ? 1 : Integer.MAX_VALUE);
            VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(picture, out);
            if (encoded.isKeyFrame())
                lastKey = now;
            ByteBuffer frame = encoded.getData();
            ByteBuffer payload = ByteBuffer.allocate(8 + frame.remaining());
            payload.put(new byte[]{3, 0, (byte) fps(), 0});
            payload.put(le32(frame.remaining())).put(frame);
            return relayPacket(0x05, payload.array());
        }

        private void draw(int n) {
            int w = picture.getWidth();
            boolean roi;
            synchronized (store) {
                JsonObject c = cam.json.getAsJsonObject("settings").getAsJsonObject("cam");
                roi = c != null && c.has("viewState") && c.getAsJsonObject("viewState").has("cam")
                        && c.getAsJsonObject("viewState").get("cam").getAsInt() == 2;
            }
            // BT.601 limited range; jcodec keeps samples as value - 128
            fill(0, roi ? 145 : 41);
            fill(1, roi ? 54 : 240);
            fill(2, roi ? 34 : 110);
            byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
            for (int b = 0; b < COUNTER_BITS; b++) {
                byte luma = (byte) (((n >> (COUNTER_BITS - 1 - b)) & 1) == 1 ? 235 - 128 : 16 - 128);
                for (int row = 0; row < BLOCK; row++) {
                    Arrays.fill(y, row * w + b * BLOCK, row * w + (b + 1) * BLOCK, luma);
                    if (row < BLOCK / 2) {
                        int c0 = row * (w / 2) + b * BLOCK / 2;
                        Arrays.fill(u, c0, c0 + BLOCK / 2, (byte) 0);
                        Arrays.fill(v, c0, c0 + BLOCK / 2, (byte) 0);
                    }
                }
            }
        }

        private void fill(int plane, int value) {
            Arrays.fill(picture.getPlaneData(plane), (byte) (value - 128));
        }
    }

    /** One listener's audio: the tone, continued from packet to packet. */
    final class Audio {
        private long sample;

        Camera camera() {
            return Camera.this;
        }

        /** 20 ms of the tone: one relay packet (type 2 = G.711). */
        byte[] next() {
            ByteBuffer payload = ByteBuffer.allocate(12 + AUDIO_FRAME);
            payload.put(new byte[]{2, 0, 0, 0}).put(le32(4 + AUDIO_FRAME)).put(new byte[4]);
            for (int i = 0; i < AUDIO_FRAME; i++, sample++)
                payload.put(alaw((int) Math.round(TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * sample / 8000.0))));
            return relayPacket(0x0B, payload.array());
        }
    }

    /** Talkback the camera was sent: A-law bytes, played (here: kept) as 16-bit PCM. */
    synchronized void hear(byte[] alaw) {
        for (byte b : alaw) {
            int s = linear(b);
            heard.write(s);
            heard.write(s >> 8);
        }
    }

    /** The talkback heard so far, as 8 kHz 16-bit samples. */
    public synchronized short[] heard() {
        byte[] b = heard.toByteArray();
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++)
            s[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
        return s;
    }

    String alias() {
        synchronized (store) {
            return cam.json.get("alias").getAsString();
        }
    }

    /** type | 0 | srcIdLen BE32 | srcId (the camera alias) | dataLen BE32 | data. */
    private byte[] relayPacket(int type, byte[] data) {
        byte[] alias = alias().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(10 + alias.length + data.length).put((byte) type).put((byte) 0)
                .putInt(alias.length).put(alias).putInt(data.length).put(data).array();
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** G.711 A-law of a 16-bit sample. */
    private static byte alaw(int pcm) {
        int mask = pcm >= 0 ? 0xD5 : 0x55;
        int mag = Math.min(pcm >= 0 ? pcm : -pcm - 1, 32767) >> 3;
        int seg = 0;
        while (seg < 7 && mag > (0x20 << seg) - 1)
            seg++;
        int quant = (mag >> (seg < 2 ? 1 : seg)) & 0x0F;
        return (byte) (((seg << 4) | quant) ^ mask);
    }

    /** 16-bit sample of a G.711 A-law byte. */
    private static int linear(byte a) {
        int v = (a & 0xFF) ^ 0x55;
        int seg = (v >> 4) & 7;
        int mag = ((v & 0x0F) << 4) + 8;
        if (seg > 0)
            mag = (mag + 0x100) << (seg - 1);
        return (v & 0x80) != 0 ? mag : -mag;
    }
}
