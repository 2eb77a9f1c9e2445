/*
 * Checks CxnetParser's framing: frames built with an action, options, sequence number and items
 * are turned into bytes by toByteArray and parsed back by Read from a DataInputStream. Two frames
 * sent back to back must come out one per Read call, in order. A stream that ends before a frame
 * is complete must raise ConResetByPeerException.
 */
package com.sysalor.cxs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysalor.cxs.net.CXC_CommandItem;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

public class CxnetParserTest {

    @Test
    public void framesWrittenBackToBackReadBackWithTheirItems() throws Exception {
        CxnetParser first = new CxnetParser(CxnetParser.ACTION_REFRESH_WAIT, 3);
        first.setSeq(42);
        first.addString("ACK");
        byte[] video = {0x05, 0, 1, 2, 3};
        first.addItem(CXC_CommandItem.CXC_VIDEO_DATA, video, 0, video.length);
        CxnetParser second = new CxnetParser(CxnetParser.ACTION_ERROR, CXSError.INVALID_CREDENTIALS);

        byte[] a = first.toByteArray();
        byte[] b = second.toByteArray();
        // Joining the frames with no gap means the second Read only succeeds if the first consumed
        // exactly its own frame's bytes.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(both));

        CxnetParser read = new CxnetParser();
        read.Read(in);
        assertEquals(CxnetParser.ACTION_REFRESH_WAIT, read.getActionID());
        assertEquals(3, read.getIntOptions());
        assertEquals(42, read.getSeq());
        // The expected length counts 1 + 4 + 3 for "ACK" and 1 + 4 + 5 for the video item, 18 in
        // all.
        assertEquals(1 + 4 + 3 + 1 + 4 + video.length, read.getDl());
        // The items are taken from a clone, so clone must carry the parsed items over.
        Vector<CXC_CommandItem> items = ((CxnetParser) read.clone()).getItems();
        assertEquals("ACK", items.get(0).toString());
        assertEquals(CXC_CommandItem.CXC_VIDEO_DATA, items.get(1).getType());
        assertArrayEquals(video, items.get(1).getDataBuf());

        read.Read(in);
        assertEquals(CxnetParser.ACTION_ERROR, read.getActionID());
        assertEquals(CXSError.INVALID_CREDENTIALS, read.getIntOptions());
        // An error frame built with no items carries zero data bytes.
        assertEquals(0, read.getDl());
    }

    @Test
    public void streamEndingAtOrInsideAFrameIsAResetByPeer() throws Exception {
        CxnetParser frame = new CxnetParser(CxnetParser.ACTION_COMMAND, 0);
        frame.addString("status");
        byte[] bytes = frame.toByteArray();

        // The cuts cover an empty stream, a stream ending partway through, and a stream missing
        // only the frame's last byte.
        for (int cut : new int[] {0, 7, bytes.length - 1}) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(bytes, cut)));
            try {
                new CxnetParser().Read(in);
                fail("no reset at " + cut);
            } catch (ConResetByPeerException expected) {
            }
        }
    }
}
