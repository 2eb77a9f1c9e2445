package com.elmevel.tendsecure.receiver.baidu;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.activity.SplashActivity;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu push for ".cn" servers (on only when Utils.enableBaiduPushService turns it on). The
 * channel id is this device's push token: it is stored and sent like the FCM token. A tapped
 * notification opens the app as an FCM notification does; its custom content carries the same
 * keys as the FCM data (key1 = device alias, key2 = event id).
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        LogUtils.println(TAG, "onBind errorCode=" + errorCode);
        if (errorCode == 0) {
            final Context appContext = context.getApplicationContext();
            SharedPrefsHelper.saveFCMToken(appContext, channelId);
            // sendTokenToTendServer blocks on the network, so it runs off the main thread.
            new Thread(() -> Utils.sendTokenToTendServer(appContext, channelId),
                    "BaiduTokenRegistration").start();
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        LogUtils.println(TAG, "onMessage => " + message + " customContent=>" + customContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        LogUtils.println(TAG, "onNotificationClicked => " + description + " customContent=>" + customContentString);
        String deviceAlias = null;
        String eventId = null;
        if (customContentString != null && !customContentString.isEmpty()) {
            try {
                JSONObject customContent = new JSONObject(customContentString);
                deviceAlias = customContent.optString("key1", null);
                eventId = customContent.optString("key2", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same extras and flags as the FCM notification's intent.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("deviceAlias", deviceAlias);
        if (eventId != null && !eventId.isEmpty()) {
            intent.putExtra("events", true);
            intent.putExtra("eventId", eventId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
