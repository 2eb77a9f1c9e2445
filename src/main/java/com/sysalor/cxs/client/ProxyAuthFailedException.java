package com.sysalor.cxs.client;

/**
 * The HTTP proxy refused the given credentials (status 407).
 */
public class ProxyAuthFailedException extends Exception {

	public ProxyAuthFailedException(String message) {
		super(message);
	}
}
