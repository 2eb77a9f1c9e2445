/*
 * A growable byte array with separate write and read cursors. Append methods write at writeCursor
 * and enlarge the array through checkSize, while read methods consume from readCursor. Multi-byte
 * integers are big-endian, and the Inverse variants are little-endian. deflate writes a 4-byte
 * length prefix followed by a zlib stream, which inflate() reads back by taking that prefix and
 * decompressing into a new buffer. The Deflater and Inflater are created on first use and then
 * reused by resetting them.
 */
package com.sysalor.cxs.util;

import com.renriza.mobilesdk.LogUtils;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ByteBuffer {
    public static final String RCS_VERSION = "$Id: ByteBuffer.java,v 1.1 2007/04/24 23:18:24 devuser Exp $";

    private Deflater            deflater;
    private Inflater            inflater;
    private byte[]              buffer;
    /**
     * writeCursor marks the end of the written data and the next write position; readCursor marks
     * the next unread byte, so the readable range is readCursor up to writeCursor.
     */
    private int                 writeCursor;
    private int                 readCursor;
    /**
     * Zero or negative makes checkSize double the array; a positive value grows it by that many
     * bytes per step.
     */
    private int                 capacityIncrement;

    public ByteBuffer() {
        this(32, 0);
    }

    public ByteBuffer(int initialCapacity) {
        this(initialCapacity, 0);
    }

    public ByteBuffer(int initialCapacity, int capacityIncrement) {
        this.buffer = new byte[initialCapacity];
        this.capacityIncrement = capacityIncrement;
    }

    public ByteBuffer(final byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    /**
     * Wraps the given array without copying it, exposing offset..offset+len as readable data.
     * Growth copies from index 0, so bytes before offset are kept.
     */
    public ByteBuffer(final byte[] buffer, final int offset, final int len) {
        this.buffer = buffer;
        this.readCursor = offset;
        this.writeCursor = offset + len;
    }

    public final void append(final byte value) {
        checkSize(1);
        this.buffer[this.writeCursor++] = value;
    }

    public final void append(final byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    public final void append(final byte[] bytes, final int offset, final int len) {
        checkSize(len);
        System.arraycopy(bytes, offset, this.buffer, this.writeCursor, len);
        this.writeCursor += len;
    }

    /**
     * Big-endian: 0x01020304 is written as 01 02 03 04.
     */
    public final void append(final int v) {
        checkSize(4);

        this.buffer[this.writeCursor++] = (byte) (v >>> 24 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 16 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 8 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 0 & 255);
    }

    /**
     * Little-endian: 0x01020304 is written as 04 03 02 01; readIntInverse reads it back.
     */
    public final void appendInverse(final int v) {
        checkSize(4);

        this.buffer[this.writeCursor++] = (byte) (v >>> 0 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 8 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 16 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 24 & 255);
    }

    public final void append(final long v) {
        checkSize(8);

        this.buffer[this.writeCursor++] = (byte) (v >>> 56 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 48 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 40 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 32 & 255);

        this.buffer[this.writeCursor++] = (byte) (v >>> 24 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 16 & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 8  & 255);
        this.buffer[this.writeCursor++] = (byte) (v >>> 0  & 255);
    }

    public final void append(final int[] values) {
        append(values, 0, values.length);
    }

    public final void append(final int[] values, int i, final int len) {
        // Reserves len*4 bytes once, so the per-element appends below never need to grow the
        // array.
        checkSize(len << 2);

        for(int i1 = i + len; i < i1; i++) {
            append(values[i]);
        }
    }

    /**
     * Uses the platform default charset. The 4-byte prefix counts bytes, not characters, which is
     * what readString() expects.
     */
    public void append(final String s) {
        byte[] bytes = s.getBytes();

        append(bytes.length);
        append(bytes);
    }

    public void append(final ByteBuffer source) {
        append(source.getBuffer(), source.getReadCursor(), source.getRemainingSize());
        // Consumes everything that was unread in source, so a second append of the same source
        // adds nothing.
        source.readCursor += source.getRemainingSize();
    }

    public void append(final ByteBuffer source, final int len) {
        append(source.getBuffer(), source.getReadCursor(), len);
        source.readCursor += len;
    }

    public boolean deflate(final byte[] input, final int offset, final int len) {
        if(this.deflater == null) {
            this.deflater = new Deflater();
        }

        this.deflater.setInput(input, offset, len);
        return finishDeflate();
    }

    public boolean deflate(final byte[] input) {
        return deflate(input, 0, input.length);
    }

    public boolean deflate(final ByteBuffer source) {
        // Compresses only the unread part of source, then marks all of it as read.
        boolean b = deflate(source.buffer, source.readCursor, source.getRemainingSize());

        source.readCursor += source.getRemainingSize();

        return b;
    }

    /**
     * Returns true only when the deflater reports finished; on a zero-output step it stops early
     * and returns false.
     */
    private boolean finishDeflate() {
        boolean b = false;
        if(this.deflater != null) {
            this.deflater.finish();

            // Reserves 4 bytes for the length prefix, which is filled in once the compressed size
            // is known.
            int startPos = this.writeCursor;
            this.writeCursor += 4;

            int defl;
            do {
                // append min. 16 bytes to the buffer to retrieve this amount of the next deflated bytes
                checkSize(16);

                // Lets the deflater fill all free space after writeCursor; the return value is the
                // number of bytes produced.
                defl = this.deflater.deflate(this.buffer, this.writeCursor, this.buffer.length - this.writeCursor);
                if(defl == 0) {
                    LogUtils.println("WARNING: while deflating binary data");
                    break;
                }
                this.writeCursor += defl;
                if(this.deflater.finished()) {
                    b = true;
                    break;
                }
            } while(true);

            // Resetting lets the next deflate call start a fresh stream.
            this.deflater.reset();

            // set buffer length at beginning of this buffer
            int len = this.writeCursor - startPos - 4;
            if(len <= 0) {
                LogUtils.println("WARNING: compressed buffer length <= 0 : " + len);
            }

            this.writeCursor = startPos;
            append(len);
            this.writeCursor += len;
        }

        return b;
    }

    //--------------------------------------------- READ -------------------------------------------------

    public final boolean isEmpty() {
        return this.readCursor >= this.writeCursor;
    }

    /**
     * Only the array length bounds reads, not writeCursor; isEmpty and getRemainingSize tell how
     * much written data remains.
     */
    public final byte readByte() {
        return this.buffer[this.readCursor++];
    }

    public final int readInt() {
        // Masking with 255 turns a signed byte into 0..255 before shifting, so byte -1 contributes
        // 255, not -1.
        return  ((this.buffer[this.readCursor++] & 255) << 24) + 
                ((this.buffer[this.readCursor++] & 255) << 16) +
                ((this.buffer[this.readCursor++] & 255) << 8) +
                ((this.buffer[this.readCursor++] & 255) << 0);
    }

    public final int readIntInverse() {
        return  ((this.buffer[this.readCursor++] & 255) << 0) +
                ((this.buffer[this.readCursor++] & 255) << 8)+
                ((this.buffer[this.readCursor++] & 255) << 16) +
                ((this.buffer[this.readCursor++] & 255) << 24);
    }

    /**
     * Liefert 1..4 Bytes als int zurück
     * 
     * @param countBits 8, 16, 24 oder 32
     */
    public final int readInt(final byte countBits) {
        // Big-endian as well: countBits 24 over bytes 01 02 03 gives 0x010203, which is 66051. Any
        // other countBits throws before the cursor moves.
        int retValue = 0;

        if(countBits == 32) {
            retValue = readInt();
        } else if(countBits == 24) {
            retValue = ((this.buffer[this.readCursor++] & 255) << 16) + 
                       ((this.buffer[this.readCursor++] & 255) << 8) + 
                       ((this.buffer[this.readCursor++] & 255) << 0);
        } else if(countBits == 16) {
            retValue = ((this.buffer[this.readCursor++] & 255) << 8) + 
                       ((this.buffer[this.readCursor++] & 255) << 0);
        } else if(countBits == 8) {
            retValue = (this.buffer[this.readCursor++] & 255);
        } else {
            throw new IllegalArgumentException("'countBits' must be a multiple of 8 and less or equals to 32: " + countBits);
        }

        return retValue;
    }

    public final long readLong() {
        // Each byte is cast to long before shifting, because an int shift by 56 would wrap to a
        // shift by 24.
        return  ((long) (this.buffer[this.readCursor++] & 255) << 56) + 
                ((long) (this.buffer[this.readCursor++] & 255) << 48) + 
                ((long) (this.buffer[this.readCursor++] & 255) << 40) + 
                ((long) (this.buffer[this.readCursor++] & 255) << 32) +
                ((long) (this.buffer[this.readCursor++] & 255) << 24) + 
                ((long) (this.buffer[this.readCursor++] & 255) << 16) + 
                ((long) (this.buffer[this.readCursor++] & 255) << 8) + 
                ((long) (this.buffer[this.readCursor++] & 255) << 0);
    }

    public final String readString() {
        // Reads a 4-byte big-endian byte count, then that many bytes, matching append(String).
        return readString(readInt());
    }

    public final String readStringInverse() {
        return readString(readIntInverse());
    }

    public final String readString(final int len) {
        // Math.min keeps the String constructor inside the array when len reaches past its end;
        // the cursor still advances by the full len.
        String retValue = new String(this.buffer, this.readCursor, Math.min(len, this.buffer.length - this.readCursor));
        this.readCursor += len;
        return retValue;
    }

    public void readByteArray(final byte[] target) {
        // Copies every unread byte into target from index 0, so target must hold at least
        // getRemainingSize bytes or arraycopy throws.
        readByteArray(target, 0, getRemainingSize());
    }

    public void readByteArray(final byte[] target, final int len) {
        readByteArray(target, 0, len);
    }

    public void readByteArray(final byte[] target, final int offset, final int len) {
        System.arraycopy(this.buffer, this.readCursor, target, offset, len);
        this.readCursor += len;
    }

    public void skip(final int len) {
        this.readCursor += len;
    }

    public ByteBuffer inflate() throws DataFormatException {
        // Reads the 4-byte length prefix that finishDeflate wrote, then decompresses exactly that
        // many following bytes.
        return inflate(readInt());
    }

    public ByteBuffer inflate(final int len) throws DataFormatException {
        // The new target starts with 4001024 bytes of capacity and doubles through checkSize if
        // the output is larger.
        return inflate(new ByteBuffer(4001024), len);
    }

    public ByteBuffer inflate(final ByteBuffer target, final int len) throws DataFormatException {
        if (this.readCursor + len > this.buffer.length) {
            throw new IndexOutOfBoundsException("cannot read " + len + " bytes from buffer");
        }

        // An existing inflater is reset to drop state left over from the previous stream.
        if (this.inflater == null) {
            this.inflater = new Inflater();
        } else {
            this.inflater.reset();
        }

        this.inflater.setInput(this.buffer, this.readCursor, len);
        do {
            // Ensures at least 16 free bytes; inflate may then fill all free space up to the array
            // end.
            target.checkSize(16);
            int decompressed = target.buffer.length - target.writeCursor;
            int infl = this.inflater.inflate(target.buffer, target.writeCursor, decompressed);
            // Zero output means the inflater needs more input or a preset dictionary, so the loop
            // stops and target keeps whatever was decompressed.
            if(infl == 0) {
                LogUtils.println("WARNING: while inflating binary data");
                break;
            }
            target.writeCursor += infl;
        } while (!this.inflater.finished());

        // Advances by len whatever the inflater actually consumed, so the next read starts right
        // after the compressed block.
        this.readCursor += len;

        return target;
    }

    //----------------------------------------- generell impl ----------------------------------------------------

    public void reset() {
        // Keeps the array and its contents; only the cursors go back to 0.
        this.readCursor = this.writeCursor = 0;
    }

    public int getWriteCursor() {
        return this.writeCursor;
    }

    public int getReadCursor() {
        return this.readCursor;
    }

    public int getRemainingSize () {
        // Clamps to 0 when skip or readString has moved readCursor past writeCursor.
        return Math.max(this.writeCursor - this.readCursor, 0);
    }

    /**
     * Ändert die Puffergröße auf die gewünschte Größe. Sind beim Resize die enthaltenen Daten
     * größer als newSize, wird mit {@link System#arraycopy(Object, int, Object, int, int) } der
     * Inhalt bis zum newSize kopiert. Dadurch kann ein Datenverlust entstehen.
     * @param copyData Sind die Daten größer als newSize und copyData == true wird nur der Anfang
     * der Daten bis zur Größe newSize vorhanden.
     */
    public void resize(final int newSize, final boolean copyData) {
        // Copies from index 0 up to writeCursor, truncating to newSize. Example: writeCursor 100
        // with newSize 40 keeps 40 bytes and sets writeCursor to 40. readCursor is left unchanged.
        byte[] newBuffer = new byte[newSize];
        if (copyData) {
            int copyLen = Math.min(this.writeCursor, newSize);
            System.arraycopy(this.buffer, 0, newBuffer, 0, copyLen);
            this.writeCursor = copyLen;
        } else {
            this.writeCursor = 0;
        }
        
        this.buffer = null;
        this.buffer = newBuffer;
    }

    public void setWriteCursor(final int position) {
        // On out-of-range input the cursor is first clamped to the nearer bound and then the
        // exception is thrown. Example: -5 sets writeCursor to 0 and throws.
        if (position > this.buffer.length || position < 0) {
            this.writeCursor = position < 0 ? 0 : this.buffer.length;
            throw new ArrayIndexOutOfBoundsException(position);
        }

        this.writeCursor = position;
    }

    public void setReadCursor(final int position) {
        if (position > this.buffer.length || position < 0) {
            this.readCursor = position < 0 ? 0 : this.buffer.length;
            throw new ArrayIndexOutOfBoundsException(position);
        }

        this.readCursor = position;
    }

    public byte[] getBuffer() {
        // Returns the internal array itself. Bytes past writeCursor are spare capacity, and
        // checkSize or resize replace the array, so a held reference can go stale.
        return this.buffer;
    }

    public void copyBufferTo(byte[] target) {
        // Copies from index 0 through writeCursor, including bytes already read; target needs room
        // for writeCursor bytes.
        System.arraycopy(this.buffer, 0, target, 0, this.writeCursor);
    }

    public final void checkSize(final int addLen) {
    	if (this.buffer.length >= this.writeCursor + addLen) return;
        
        int newBufLen = this.buffer.length;
        do {
        	// Example: length 32, writeCursor 30 and addLen 50 need 80. Doubling gives 64 and then
        	// 128, while an increment of 20 gives 52, 72 and then 92. Math.max(...,1) lets a
        	// zero-length array grow at all.
        	if (capacityIncrement <= 0) {
	            newBufLen = Math.max(newBufLen * 2, 1);
        	} else {
        		newBufLen += this.capacityIncrement;
        	}
        } while (newBufLen < this.writeCursor + addLen);
        
        byte[] newBuffer = new byte[newBufLen];
        // Only bytes up to writeCursor are carried into the new array.
        copyBufferTo(newBuffer);

        this.buffer = null;
        this.buffer = newBuffer;
    }
}
