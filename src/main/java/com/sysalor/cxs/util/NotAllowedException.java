/*
 * Checked exception with no state beyond the message handed to its superclass.
 */
package com.sysalor.cxs.util;

public class NotAllowedException extends Exception {

	public NotAllowedException(String message) {
		super(message);
	}
}
