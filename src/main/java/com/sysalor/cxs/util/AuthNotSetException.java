/*
 * Checked exception whose only content is the message its constructor receives.
 */
package com.sysalor.cxs.util;

public class AuthNotSetException extends Exception {

	public AuthNotSetException(String message) {
		super(message);
	}
}
