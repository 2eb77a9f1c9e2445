// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which Maven Central does not
// serve; nor can Baidu's push servers be had here. Holds only what the app calls.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Starts the push work. No server binds the app: startWork answers at once with the bind
 * broadcast, whose channel id is made on the phone, once for the life of the process.
 */
public class PushManager {

    private static final String CHANNEL_ID = UUID.randomUUID().toString();

    public static void startWork(Context context, int loginType, String apiKey) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra("method", PushMessageReceiver.METHOD_BIND)
                .putExtra("error_msg", 0)
                .putExtra("channel_id", CHANNEL_ID));
    }
}
