/*
 * Fetches the FCM registration token on the IntentService worker thread, saves it in shared
 * preferences and sends it to the Tend server through Utils. An exception from getToken or from
 * either step after it is caught and only printed, so this service makes no retry.
 */
package com.elmevel.tendsecure.receiver.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        try {
            String token = instanceID.getToken("YOUR_FCM_SENDER_ID",
                    "FCM");
            Log.d(TAG, "FCM Registration Token: " + token);

            sendRegistrationToServer(token);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void sendRegistrationToServer(String token) {
        SharedPrefsHelper.saveFCMToken(this, token);

        Utils.sendTokenToTendServer(this, token);
    }

}
