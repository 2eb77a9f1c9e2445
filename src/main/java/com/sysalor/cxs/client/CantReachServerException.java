package com.sysalor.cxs.client;

/**
 * The server could not be reached, neither directly nor through the configured proxy.
 */
public class CantReachServerException extends Exception {

	public CantReachServerException() {
		super("can't reach server");
	}
}
