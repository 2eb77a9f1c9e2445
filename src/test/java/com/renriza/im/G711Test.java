/*
 * Checks G711's A-law codec. Decoding is tested against fixed byte-to-sample pairs, including a
 * non-zero input offset. An encode-then-decode round trip covers all 65536 16-bit values. Decoded
 * output is little-endian 16-bit PCM, two bytes per input byte, read back by pcmAt.
 */
package com.renriza.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class G711Test {

    private static short pcmAt(byte[] le, int i) {
        // The low byte is masked with 0xFF to stop sign extension, while the shifted high byte
        // keeps its sign, so bytes 0xE8, 0xFF give -256 | 232 = -24.
        return (short) ((le[2 * i] & 0xFF) | (le[2 * i + 1] << 8));
    }

    @Test
    public void decodesKnownALawValuesToLittleEndianPcm() {
        byte[] alaw = {(byte) 0xD5, 0x55, (byte) 0xAA, 0x2A, (byte) 0x80, 0x00};
        short[] expected = {8, -8, 32256, -32256, 5504, -5504};
        // Sized at 14 bytes, more than the 12 the six samples need.
        byte[] out = new byte[2 + alaw.length * 2];

        // Offset 2 with length 1 decodes only the third input byte, and its sample still lands at
        // output index 0, so the output starts at 0 whatever the input offset.
        G711.decode(new byte[]{0, 0, 0x54, 0}, 2, 1, out); // offset honoured: 0x54 -> -24
        assertEquals(-24, pcmAt(out, 0));

        G711.decode(alaw, 0, alaw.length, out);
        for (int i = 0; i < expected.length; i++)
            assertEquals("sample " + i, expected[i], pcmAt(out, i));
    }

    @Test
    public void encodeThenDecodeStaysWithinTheSegmentStep() {
        short[] pcm = new short[65536];
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (short) (i - 32768);
        byte[] alaw = new byte[pcm.length];
        byte[] back = new byte[pcm.length * 2];

        G711.encode(pcm, 0, pcm.length, alaw);
        G711.decode(alaw, 0, alaw.length, back);

        assertEquals((byte) 0xD5, alaw[32768]);     // 0
        assertEquals((byte) 0xAA, alaw[65535]);     // +32767
        assertEquals((byte) 0x2A, alaw[0]);         // -32768
        for (int i = 0; i < pcm.length; i++) {
            int error = Math.abs(pcm[i] - pcmAt(back, i));
            // A-law keeps about 1/32 relative error, and at most 16 in the smallest segments
            assertTrue("sample " + pcm[i] + " error " + error, error <= Math.max(16, Math.abs(pcm[i]) / 32 + 1));
        }
    }
}
