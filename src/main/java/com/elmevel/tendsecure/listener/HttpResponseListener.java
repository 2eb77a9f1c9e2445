package com.elmevel.tendsecure.listener;

/**
 * Receives the reply to a camera set-up HTTP request, identified by the request id it was sent
 * with. contentStr is the response body, or null when there is none.
 */
public interface HttpResponseListener {
    void onResponseReceived(String requestId, int responseCode, String contentStr);
}
