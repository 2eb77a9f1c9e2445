// Stand-in for the Firebase Cloud Messaging library (com.google.firebase:firebase-messaging).
// The real library needs Google Play services installed on the phone, and Firebase's push servers; neither can be had here.
// Holds only what the app calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A data message: its key/value pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
