package com.elmevel.tendsecure.receiver.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called whenever the instance ID token changes. The new token is stored locally, then sent to
     * the server.
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = null;
        try {
            // getToken blocks on network I/O and throws IOException on failure, so it must not run
            // on the main thread.
            refreshedToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
        // this method is called by FCM when token is changed
    }

    /**
     * Saves the token locally and sends it to the Tend server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The token is stored before sending, so the local copy is updated whatever the send does.
        SharedPrefsHelper.saveFCMToken(this, token);

        Utils.sendTokenToTendServer(this, token);
    }
}
