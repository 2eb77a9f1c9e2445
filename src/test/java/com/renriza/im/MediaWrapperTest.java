/*
 * Builds a 64x64 picture of four solid quadrants in YUV and encodes it as one H.264 IDR frame with
 * jcodec. MediaWrapper then decodes the frame into a planar YUV 4:2:0 buffer, and Yuv420PToArgb
 * converts that to ARGB. Each quadrant's colour is checked within 12 per channel. quadrant maps a
 * pixel to its index in RGB and YUV.
 */
package com.renriza.im;

import static org.junit.Assert.assertEquals;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;

import java.nio.ByteBuffer;

public class MediaWrapperTest {

    // red, green, blue, white quadrants: RGB and their BT.601 limited-range Y, U, V
    private static final int[][] RGB = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 255, 255}};
    private static final int[][] YUV = {{81, 90, 240}, {145, 54, 34}, {41, 240, 110}, {235, 128, 128}};

    @Test
    public void decodedH264FrameConvertsBackToItsColours() {
        int w = 64, h = 64;
        Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
        for (int c = 0; c < 3; c++) {
            // Plane 0 (luma) is full size, while chroma planes 1 and 2 are halved both ways, so
            // their coordinates are shifted left by 1 to find the quadrant they cover; chroma (20,
            // 10) covers (40, 20), quadrant 1.
            int sub = c == 0 ? 0 : 1;
            byte[] plane = pic.getPlaneData(c);
            int pw = pic.getPlaneWidth(c);
            for (int y = 0; y < h >> sub; y++)
                for (int x = 0; x < w >> sub; x++)
                    plane[y * pw + x] = (byte) (YUV[quadrant(x << sub, y << sub)][c] - 128); // jcodec samples are signed
        }
        // The encoder writes into the 65536-byte buffer and returns the access unit, whose
        // remaining bytes are copied into frame.
        ByteBuffer au = H264Encoder.createH264Encoder().encodeIDRFrame(pic, ByteBuffer.allocate(1 << 16));
        byte[] frame = new byte[au.remaining()];
        au.get(frame);

        MediaWrapper mw = new MediaWrapper(1);
        mw.InitFfmpegVideo(w, h);
        mw.OpenVideoDecoder(3);
        // 4:2:0 planar holds w*h luma bytes plus two quarter-size chroma planes: 4096 + 1024 +
        // 1024 = 6144 = w * h * 3 / 2.
        byte[] yuv = new byte[w * h * 3 / 2];
        int[] size = new int[2];
        // The return value must be the full buffer length, and size receives the width first, then
        // the height.
        assertEquals(yuv.length, mw.decodeVideoOutYUV(frame, 0, frame.length, yuv, 0, yuv.length, size));
        assertEquals(w, size[0]);
        assertEquals(h, size[1]);

        int[] argb = new int[w * h];
        MediaWrapper.Yuv420PToArgb(w, h, yuv, yuv.length, argb);
        // One sample point per quadrant, each 16 pixels from the quadrant borders at 32.
        for (int[] p : new int[][]{{8, 8}, {48, 8}, {8, 48}, {48, 48}}) {
            int px = argb[p[1] * w + p[0]];
            int[] want = RGB[quadrant(p[0], p[1])];
            // The alpha byte must be fully opaque.
            assertEquals(0xFF, px >>> 24);
            assertEquals(want[0], (px >> 16) & 0xFF, 12);
            assertEquals(want[1], (px >> 8) & 0xFF, 12);
            assertEquals(want[2], px & 0xFF, 12);
        }
    }

    private static int quadrant(int x, int y) {
        // x from 32 adds 1 and y from 32 adds 2, so (48, 8) gives 1, (8, 48) gives 2 and (48, 48)
        // gives 3, matching the order red, green, blue, white.
        return (x < 32 ? 0 : 1) + (y < 32 ? 0 : 2);
    }
}
