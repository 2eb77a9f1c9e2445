package com.renriza.mobilesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that was sent and waits for its response: the endpoint it went to, the listener to
 * call, and any values the response handler needs.
 */
class PendingRequest {
    private final RestApi.ApiEndpoint endpoint;
    private final ApiListener listener;
    private final Map<String, String> params = new HashMap<>();

    PendingRequest(RestApi.ApiEndpoint endpoint, ApiListener listener) {
        this.endpoint = endpoint;
        this.listener = listener;
    }

    void putParam(String key, String value) {
        params.put(key, value);
    }

    String getParam(String key) {
        return params.get(key);
    }

    RestApi.ApiEndpoint getEndpoint() {
        return endpoint;
    }

    ApiListener getListener() {
        return listener;
    }
}
