/*
 * Posts one log item to the activity-log endpoint and reports the outcome to the caller's
 * listener. postActivityLog registers a pending request under the caller's request id before
 * sending, so that onResponseReceived, called back with the same id, can find the endpoint and
 * listener again. A 200 status reaches onLogPostSucceeded; any other status has its body parsed as
 * an error and goes to onLogPostFailed.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

class ActivityLogPoster implements ResponseListener {
	
	void postActivityLog(String requestId, LogItem item, ActivityLogManager.LogPostListener listener) {
		try {
			PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.ACTIVITY_LOG_ENTRIES, listener);
			// Registration must come before the send, because a response for an id that was never
			// registered finds no pending request and is dropped.
			RequestRegistry.getInstance().register(requestId, pendingRequest);
			
			JsonObject itemJSON = (JsonObject) GsonProvider.getGson(false).toJsonTree(item);
			HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.ACTIVITY_LOG_ENTRIES, null, itemJSON, this);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public void onResponseReceived(String requestId, ApiResponse apiResponse) {
        
        PendingRequest pendingRequest = RequestRegistry.getInstance().getRequest(requestId);
        // Any missing piece ends handling with no callback, so in these cases the listener is
        // never told how the post went.
        if (apiResponse == null || pendingRequest == null || pendingRequest.getEndpoint() == null || pendingRequest.getListener() == null) {
            return;
        }
        
        int responseCode = apiResponse.getResponseCode();
        switch (pendingRequest.getEndpoint()) {
	        case ACTIVITY_LOG_ENTRIES:
	            // Only exactly 200 counts as success; for example, 201 or 204 takes the failure
	            // path.
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	                ActivityLogManager.LogPostListener logPostListener = (ActivityLogManager.LogPostListener) pendingRequest.getListener();
	                logPostListener.onLogPostSucceeded();
	            } else {
	                // The body is parsed whatever the status, so when the response carried no body
	                // the listener may receive a null error response.
	                ErrorResponse errorResponse = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                    ActivityLogManager.LogPostListener logPostListener = (ActivityLogManager.LogPostListener) pendingRequest.getListener();
                    logPostListener.onLogPostFailed(responseCode, errorResponse);
	            }
	            break;
	        default:
	            break;
	    }
	}

}
