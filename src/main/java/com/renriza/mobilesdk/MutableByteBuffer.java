package com.renriza.mobilesdk;

/**
 * Growable ring buffer. Data runs from readPosition for dataLength bytes, wrapping at capacity.
 * dataLength tells full from empty, since the two positions are equal in both cases.
 */
public class MutableByteBuffer {

    private byte[] buffer			= null;
    /**
     * A constructor argument of zero or less keeps this default.
     */
    private int capacity			= 65536;		// Initial capacity, grows as needed
    private int readPosition		= 0;
    private int writePosition		= 0;
    private int dataLength			= 0;
    private Object lock				= null;


    /**
     * Default constructor
     */
    public MutableByteBuffer() {
    	this(65536);
    }


    public MutableByteBuffer(int cap) {
        if (cap > 0) {
            capacity = cap;
        }
        buffer = new byte[capacity];
        readPosition = 0;
        writePosition = 0;
        dataLength = 0;
        lock = new Object();
    }

    /**
     * Clear buffer and reset all positions.
     */
    public void clear() {
        // Keeps the allocated array and its capacity; only the positions reset.
        synchronized (lock) {
            readPosition = 0;
            writePosition = 0;
            dataLength = 0;
        }
    }


    /**
     * Write data to the MutableByteBuffer by taking the data in the given buffer.
     *
     * @param buf			The buffer where data is taken from.
     * @param offset		The position in the given buffer to start taking data from.
     * @param len			The length of the data to be written into the MutableByteBuffer.
     */
    public final void write(byte[] buf, int offset, int len) {
        if (buf == null || offset < 0 || len <= 0) {
            return;
        }

        synchronized(lock) {			// We need to acquire lock before we can write to this buffer

            // If the new data exceeds the buffer size, double it
            if (dataLength + len > capacity) {
                byte[] tmp = new byte[dataLength];
                // Unread data that does not wrap needs only one copy.
                if (readPosition + dataLength <= capacity) {					// try to avoid two times copying
                    System.arraycopy(this.buffer, readPosition, tmp, 0, dataLength);
                }
                else {
                    int lastRead = capacity - readPosition;
                    System.arraycopy(this.buffer, readPosition, tmp, 0, lastRead);
                    System.arraycopy(this.buffer, 0, tmp, lastRead, dataLength - lastRead);
                }

                int oldCapacity = capacity;
                capacity *= 2;
                if (dataLength + len > capacity) {
                    capacity += len;												// This is to make sure this data could be placed
                }

                LogUtils.println("MutableByteBuffer: Increase buffer size from " + oldCapacity + " -> " + capacity);

                buffer = null;
                buffer = new byte[capacity];

                // After growing, the data starts at 0, so the write below always fits without
                // wrapping.
                readPosition = 0;
                writePosition = dataLength;
                System.arraycopy(tmp, 0, buffer, 0, dataLength);
            }

            // Write
            if (writePosition + len <= capacity) {
                System.arraycopy(buf, offset, this.buffer, writePosition, len);
                writePosition = writePosition + len;
                // Wraps to 0 when the write ends exactly at the array's end.
                if (writePosition == capacity) {
                    writePosition = 0;
                }
            }
            else {
                // Split write: lastWrite bytes fill up to the end, and the remaining wrapWrite
                // bytes go to the front.
                int lastWrite = capacity - writePosition;
                int wrapWrite = len - lastWrite;
                System.arraycopy(buf, offset, this.buffer, writePosition, lastWrite);
                System.arraycopy(buf, offset + lastWrite, this.buffer, 0, wrapWrite);
                writePosition = wrapWrite;
            }

            dataLength += len;
        }
    }


    /**
     * Read and remove data from the MutableByteBuffer starting at the read position and take
     * {@code len} number of bytes from this buffer.
     *
     * @param buf			The buffer to receive the data.
     * @param offset		The position in the given buffer to start receiving data.
     * @param len			The length of the data to be sent to the given buffer.
     * @param wholeBlock	If true, will only take data if buffer length is >= len. otherwise, just take what's available if
     * 						the buffer length < len
     * @return          The number of bytes successfully copied to the buffer, or 0 if nothing was copied.
     */
    public final int read(byte[] buf, int offset, int len, boolean wholeBlock) {
        if (buf == null || offset < 0 || len <= 0) {
            return 0;
        }

        synchronized(lock) {
            // Adjust block size
            if (dataLength < len) {
                // With wholeBlock set, a short buffer gives 0 and leaves the data in place.
                if (wholeBlock) {										// return nothing if the data length is smaller than
                    // packet size
                    return 0;
                }
                else {
                    // Otherwise the read is cut to what is stored; the return value shows the
                    // actual count.
                    len = dataLength;
                }
            }

            if (readPosition + len <= capacity) {
                System.arraycopy(this.buffer, readPosition, buf, offset, len);
                readPosition = readPosition + len;

                if (readPosition == capacity) {
                    readPosition = 0;
                }
            }
            else {
                int lastRead = capacity - readPosition;
                int wrapRead = len - lastRead;

                System.arraycopy(this.buffer, readPosition, buf, offset, lastRead);
                System.arraycopy(this.buffer, 0, buf, offset + lastRead, wrapRead);
                readPosition = wrapRead;
            }

            dataLength -= len;
        }

        return len;
    }


    /**
     * Get the data length stored in this MutableByteBuffer object.
     *
     * @return the number of bytes currently stored.
     */
    public int getDataLen() {
        synchronized (lock) {
            return dataLength;
        }
    }


}
