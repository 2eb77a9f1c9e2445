package com.sysalor.cxs.util;

import java.io.IOException;

/**
 * The peer closed or reset the connection: the stream ended at or inside a CXNET frame.
 */
public class ConResetByPeerException extends IOException {

	public ConResetByPeerException(String message) {
		super(message);
	}
}
