// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which Maven Central does not
// serve. Holds only the callbacks the app's receiver implements.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's Baidu receiver: turns the push service's broadcasts into callbacks.
 * Broadcasts (actions as in Baidu's manifest; the extras are this stand-in's own):
 * RECEIVE with method "method_bind": error_msg (int), app_id, user_id, channel_id, request_id;
 * MESSAGE: message_string, custom_content;
 * notification.CLICK: notification_title, notification_content, custom_content.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK =
            "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String METHOD_BIND = "method_bind";

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if (METHOD_BIND.equals(intent.getStringExtra("method"))) {
                onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("app_id"),
                        intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
                        intent.getStringExtra("request_id"));
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"),
                    intent.getStringExtra("custom_content"));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content"),
                    intent.getStringExtra("custom_content"));
        }
    }
}
