package com.renriza.im;

/**
 * G.711 A-law (ITU-T G.711, RTP payload type 8): 8-bit samples to and from 16-bit linear PCM.
 */
public class G711 {
    private static final int SIGN_BIT = 0x80;
    private static final int QUANT_MASK = 0x0F;
    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;
    private static final int[] SEG_AEND = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static final short[] ALAW_TO_LINEAR = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            ALAW_TO_LINEAR[i] = (short) alaw2linear(i);
        }
    }

    /**
     * Decodes len A-law bytes of in, from off, into 2*len bytes of 16-bit little-endian PCM at
     * the start of out.
     */
    public static void decode(byte[] in, int off, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            short s = ALAW_TO_LINEAR[in[off + i] & 0xFF];
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
    }

    /**
     * Encodes len 16-bit samples of in, from off, into len A-law bytes at the start of out.
     */
    public static void encode(short[] in, int off, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            out[i] = (byte) linear2alaw(in[off + i]);
        }
    }

    private static int alaw2linear(int aVal) {
        aVal ^= 0x55;
        int t = (aVal & QUANT_MASK) << 4;
        int seg = (aVal & SEG_MASK) >> SEG_SHIFT;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
        }
        return ((aVal & SIGN_BIT) != 0) ? t : -t;
    }

    private static int linear2alaw(int pcm) {
        int mask;
        pcm = pcm >> 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }

        int seg = 0;
        while (seg < 8 && pcm > SEG_AEND[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return 0x7F ^ mask;
        }

        int aVal = seg << SEG_SHIFT;
        if (seg < 2) {
            aVal |= (pcm >> 1) & QUANT_MASK;
        } else {
            aVal |= (pcm >> seg) & QUANT_MASK;
        }
        return aVal ^ mask;
    }
}
