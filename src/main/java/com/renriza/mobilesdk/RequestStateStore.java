/*
 * Keeps the type and optional Bundle of each outstanding request in a map keyed by a random UUID
 * string; register creates the id and its entry, the getters read it back, and unregister drops
 * it.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.UUID;

class RequestStateStore {
    private HashMap<String, RequestState> entries = new HashMap<String, RequestState>();

    /**
     * Returns a fresh UUID without creating an entry, so getRequestType and getRequestBundle
     * return null for it.
     */
    String newRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * An unknown id gives null rather than an exception.
     */
    String getRequestType(String requestId) {
        return entries.containsKey(requestId) ? entries.get(requestId).getRequestType() : null;
    }

    Bundle getRequestBundle(String requestId) {
        return entries.containsKey(requestId) ? entries.get(requestId).getBundle() : null;
    }

    /**
     * Each call stores a new entry under a new UUID, so registering the same type twice yields two
     * separate ids.
     */
    String register(String requestType, Bundle bundle) {
        String requestId = UUID.randomUUID().toString();
        RequestState state = new RequestState(requestType);

        state.setBundle(bundle);

        entries.put(requestId, state);

        return requestId;
    }

    void unregister(String requestId) {
        if( entries.containsKey(requestId) ) {
            entries.remove(requestId);
        }
    }

    private class RequestState {
        String requestType;
        Bundle bundle;

        RequestState(String requestType) {
            this(requestType, null);
        }

        RequestState(String requestType, Bundle bundle) {
            this.requestType = requestType;
            this.bundle = bundle;
        }

        private String getRequestType() {
            return requestType;
        }

        private void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        private Bundle getBundle() {
            return bundle;
        }
    }
}
