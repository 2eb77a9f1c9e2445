package com.renriza.mobilesdk;

/**
 * An interface implemented by objects that process responses from API requests.
 */
interface ResponseListener {
    /**
     * Processes the API response
     * @param requestId  A request identifier that can be used to retrieve the original request info
     * @param response  The API response
     */
    void onResponseReceived(String requestId, ApiResponse response);
}
