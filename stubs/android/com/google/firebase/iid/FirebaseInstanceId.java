// Stand-in for the Firebase Instance ID library (com.google.firebase:firebase-iid).
// The real library needs Google Play services installed on the phone, and Firebase's push servers; neither can be had here.
// Holds only what the app calls.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out this app's push token. No server issues it: it is a random id made once and kept
 * for the life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The same token for every sender and scope.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return token;
    }
}
