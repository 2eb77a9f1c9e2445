package com.elmevel.tendsecure.setup;

import com.elmevel.tendsecure.listener.RestApiResponseListener;

/**
 * The API a request was sent to and the listener waiting for its reply.
 */
public class CallbackInfo {

    private API callbackType;
    private RestApiResponseListener callback;

    public CallbackInfo(API callbackType, RestApiResponseListener callback) {
        this.callbackType = callbackType;
        this.callback = callback;
    }

    public API getCallbackType() {
        return callbackType;
    }

    public RestApiResponseListener getCallback() {
        return callback;
    }
}
