/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package com.sysalor.cxs.util;

public class NoConnectException extends Exception {

	public NoConnectException(String message) {
		super(message);
	}
}
