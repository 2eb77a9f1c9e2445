package com.elmevel.tendsecure.setup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the pending camera set-up callbacks by request id until their replies arrive.
 */
public class CallbackManager {

    private static CallbackManager mInstance;

    private final Map<String, CallbackInfo> mCallbacks = new ConcurrentHashMap<>();

    private CallbackManager() {
    }

    public static synchronized CallbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new CallbackManager();
        }
        return mInstance;
    }

    public void putCallback(String requestId, CallbackInfo callbackInfo) {
        mCallbacks.put(requestId, callbackInfo);
    }

    /**
     * Returns null for an unknown or already removed request id.
     */
    public CallbackInfo removeCallback(String requestId) {
        return mCallbacks.remove(requestId);
    }
}
