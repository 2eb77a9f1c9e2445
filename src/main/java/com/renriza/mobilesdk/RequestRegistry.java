package com.renriza.mobilesdk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests in flight by id. Each response is dispatched once: looking a request up takes it out.
 */
class RequestRegistry {
    private static final RequestRegistry instance = new RequestRegistry();

    private final ConcurrentHashMap<String, PendingRequest> requests = new ConcurrentHashMap<>();

    static RequestRegistry getInstance() {
        return instance;
    }

    void register(String requestId, PendingRequest request) {
        requests.put(requestId, request);
    }

    void add(String requestId, PendingRequest request) {
        register(requestId, request);
    }

    void addRequest(String requestId, PendingRequest request) {
        register(requestId, request);
    }

    /**
     * Returns and forgets the request, or null for an id that is unknown or already handled.
     */
    PendingRequest unregister(String requestId) {
        return requestId == null ? null : requests.remove(requestId);
    }

    PendingRequest get(String requestId) {
        return unregister(requestId);
    }

    PendingRequest getRequest(String requestId) {
        return unregister(requestId);
    }
}
