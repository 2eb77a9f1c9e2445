package com.sysalor.cxs.util;

/**
 * Error ids that the CXS server puts in the options field of an error reply (action id 1).
 */
public class CXSError {

	public static final int INTERNAL_ERROR = 500;
	public static final int UNKNOWN_ACTION = 501;
	public static final int INVALID_CREDENTIALS = 502;
	public static final int NOT_LOGGED_IN = 503;
	public static final int TARGET_UNAVAILABLE = 504;
	public static final int UNKNOWN_USER = 524;

	public static String getErrorString(int errorId) {
		switch (errorId) {
		case INTERNAL_ERROR:
			return "internal server error";
		case UNKNOWN_ACTION:
			return "unknown action";
		case INVALID_CREDENTIALS:
			return "invalid username or password";
		case NOT_LOGGED_IN:
			return "not logged in";
		case TARGET_UNAVAILABLE:
			return "target not found or offline";
		case UNKNOWN_USER:
			return "unknown user";
		default:
			return "unknown error " + errorId;
		}
	}
}
