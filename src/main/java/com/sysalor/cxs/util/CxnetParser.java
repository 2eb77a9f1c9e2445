package com.sysalor.cxs.util;

import com.sysalor.cxs.net.CXC_CommandItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * One CXNET frame and its codec. All numbers are big-endian (ByteBuffer order):
 * <pre>
 * magic 0xCE584E54 | actionID | intOptions | seq | dl | data (dl bytes)
 * data = items, each: type (1 byte, CXC_CommandItem type) | length (4 bytes) | bytes
 * </pre>
 * seq is 0 for a pushed frame; a reply carries the seq of its request.
 */
public class CxnetParser implements Cloneable {

	public static final int MAGIC = 0xCE584E54;
	public static final int HEADER_SIZE = 20;

	/** intOptions = CXSError id */
	public static final int ACTION_ERROR = 1;
	public static final int ACTION_LOGIN = 2;
	public static final int ACTION_LOGOUT = 3;
	public static final int ACTION_COMMAND = 4;
	public static final int ACTION_BINARY = 5;
	public static final int ACTION_SET_COMM = 6;
	public static final int ACTION_DELETE_COMM = 7;
	public static final int ACTION_REFRESH_WAIT = 8;
	public static final int ACTION_KEEP_ALIVE = 9;
	public static final int ACTION_TALKBACK = 10;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private int actionID;
	private int intOptions;
	private int seq;
	private ByteBuffer data = new ByteBuffer();

	public CxnetParser() {
	}

	public CxnetParser(int actionID, int intOptions) {
		this.actionID = actionID;
		this.intOptions = intOptions;
	}

	public int getActionID() {
		return actionID;
	}

	public void setActionID(int actionID) {
		this.actionID = actionID;
	}

	public int getIntOptions() {
		return intOptions;
	}

	public void setIntOptions(int intOptions) {
		this.intOptions = intOptions;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/** Length of the data part in bytes. */
	public int getDl() {
		return data.getWriteCursor();
	}

	public void addString(String s) {
		byte[] bytes = s.getBytes(UTF8);
		addItem(CXC_CommandItem.CXC_STRING_DATA, bytes, 0, bytes.length);
	}

	public void addItem(int type, byte[] buf, int offset, int len) {
		data.append((byte) type);
		data.append(len);
		data.append(buf, offset, len);
	}

	/** The data items in order, each in an array of its own (offset 0, length = array length). */
	public Vector<CXC_CommandItem> getItems() {
		Vector<CXC_CommandItem> items = new Vector<CXC_CommandItem>();
		ByteBuffer bb = new ByteBuffer(data.getBuffer(), 0, data.getWriteCursor());
		while (!bb.isEmpty()) {
			int type = bb.readByte();
			byte[] bytes = new byte[bb.readInt()];
			bb.readByteArray(bytes, bytes.length);
			items.add(new CXC_CommandItem(bytes, 0, bytes.length, type));
		}
		return items;
	}

	/** The whole frame as written by Write. */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER_SIZE + getDl());
		Write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	public void Write(DataOutputStream out) throws IOException {
		ByteBuffer bb = new ByteBuffer(HEADER_SIZE + getDl());
		bb.append(MAGIC);
		bb.append(actionID);
		bb.append(intOptions);
		bb.append(seq);
		bb.append(getDl());
		bb.append(data.getBuffer(), 0, getDl());
		out.write(bb.getBuffer(), 0, bb.getWriteCursor());
		out.flush();
	}

	/**
	 * Reads one frame into this object. The stream ending (or being reset) before the frame is
	 * complete gives ConResetByPeerException.
	 */
	public void Read(DataInputStream in) throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		readFully(in, header);
		ByteBuffer bb = new ByteBuffer(header);
		if (bb.readInt() != MAGIC)
			throw new IOException("not a CXNET frame");
		int action = bb.readInt();
		int options = bb.readInt();
		int frameSeq = bb.readInt();
		byte[] body = new byte[bb.readInt()];
		readFully(in, body);

		actionID = action;
		intOptions = options;
		seq = frameSeq;
		data = copyOf(body, body.length);
	}

	/** A growable copy (ByteBuffer cannot grow from a zero-length array). */
	private static ByteBuffer copyOf(byte[] bytes, int len) {
		ByteBuffer bb = new ByteBuffer(Math.max(len, 32));
		bb.append(bytes, 0, len);
		return bb;
	}

	private static void readFully(DataInputStream in, byte[] target) throws IOException {
		try {
			in.readFully(target);
		} catch (EOFException | SocketException ex) {
			throw new ConResetByPeerException("connection closed by peer: " + ex.getMessage());
		}
	}

	@Override
	public Object clone() {
		CxnetParser copy = new CxnetParser(actionID, intOptions);
		copy.seq = seq;
		copy.data = copyOf(data.getBuffer(), getDl());
		return copy;
	}
}
