/*
 * Holds a window onto a byte array, given as an offset and a length, tagged with one of the four
 * data-type codes. Only string-typed items can be turned back into text.
 */
package com.sysalor.cxs.net;

import java.io.UnsupportedEncodingException;

public class CXC_CommandItem {
	
	public static final int CXC_STRING_DATA = 1;
	public static final int CXC_BINARY_DATA = 2;
	public static final int CXC_VIDEO_DATA = 3;
	public static final int CXC_AUDIO_DATA = 4;
	
	public static final String CONST_UTF8 = "UTF-8";

	private byte[] dataBuf;
	private int offset;
	private int length;
	private int type;
	
	/**
	 * Stores the array reference as given, without copying it, so later changes to that array show
	 * through this item.
	 */
	public CXC_CommandItem(byte[] dataBuf, int offset, int length, int type)
	{
		this.dataBuf = dataBuf;
		this.offset = offset;
		this.length = length;
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		// Any type other than CXC_STRING_DATA yields null. A string item decodes only the
		// offset/length slice as UTF-8, and uses the platform default charset if UTF-8 is reported
		// unsupported.
		String re = null;
		if( this.type == CXC_STRING_DATA )
		{
			try {
				re = new String(this.dataBuf, this.offset, this.length, CONST_UTF8);
			} catch (UnsupportedEncodingException e) {
				re = new String(this.dataBuf, this.offset, this.length);
			}
		}
		return re;
	}
	
	public byte[] getDataBuf() {
		return dataBuf;
	}
	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
