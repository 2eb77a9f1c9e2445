/*
 * Static entry point for uploading activity logs: sendLog draws a fresh request id from the
 * singleton's inherited request-state store and hands the item and listener to one shared poster.
 */
package com.renriza.mobilesdk;

public class ActivityLogManager extends RequestStateStore {
	private static final ActivityLogManager instance = new ActivityLogManager();
	private static final ActivityLogPoster logSender = new ActivityLogPoster();

	// Upload an activity log at server
	public static void sendLog(LogItem logItem,
			LogPostListener listener) {
		String requestId = instance.newRequestId();
		logSender.postActivityLog(requestId, logItem, listener);
	}

	public static interface LogPostListener extends ApiListener  {
		public void onLogPostSucceeded();
		public void onLogPostFailed(int errorCode, ErrorResponse errorResponse);
	}
}
