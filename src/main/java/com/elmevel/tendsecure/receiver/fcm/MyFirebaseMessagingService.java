/*
 * Handles incoming FCM data messages. onMessageReceived reads payload, key1, key2 and messagetype
 * from the data map and hands them to createNotification. If ApplicationCallBackHandler reports
 * the app is not in the foreground, it posts a system notification whose tap opens SplashActivity
 * with the alias and event id as extras. Otherwise it passes the body to FCMToastHandler, which
 * plays the notification sound and shows a custom toast at the top. Notification ids come from
 * static state: most message types reuse id 0, while CAM_SHUTDOWN and FACE_DETECTION take rising
 * ids from 100.
 */
package com.elmevel.tendsecure.receiver.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.SplashActivity;
import com.elmevel.tendsecure.application.ApplicationCallBackHandler;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Built in the constructor with a weak reference back to this service, so the handler does not
     * keep the service reachable.
     */
    private final FCMToastHandler mToastHandler;

    public MyFirebaseMessagingService(){
        mToastHandler = new FCMToastHandler(this);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A key missing from the map gives null, which overwrites the empty-string default, so the
        // log line then prints "null" for it.
        Map<String, String> data = remoteMessage.getData();
        String fcmMessageBody = "";
        String deviceAlias ="";
        String eventId = "";
        String messageType = "";

        // When the map is null no notification or toast is made, and only the log line runs, with
        // empty strings.
        if (data != null) {
            fcmMessageBody = data.get("payload");
            deviceAlias = data.get("key1");
            eventId = data.get("key2");
            messageType = data.get("messagetype");
            createNotification(messageType, fcmMessageBody, deviceAlias, eventId);
        }

        LogUtils.println(TAG, " FCM => " + fcmMessageBody+ " DeviceAlias=>"+deviceAlias+", eventId=>"+eventId+", messageType=>"+messageType);

    }

    private void createNotification(String messageType, String messageBody,String deviceAlias, String eventId) {

        // Shows a system notification while the app is in the background, and an in-app toast in
        // its place while the app is in the foreground.
        if(!ApplicationCallBackHandler.get().isForeground()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("deviceAlias", deviceAlias);
            // A null or empty eventId adds no event extras, so SplashActivity receives only the
            // device alias.
            if (eventId != null && !eventId.isEmpty()) {
                intent.putExtra("events", true);
                intent.putExtra("eventId", eventId);
            }
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
            // replaces any existing task with a fresh SplashActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Every other message type, including a null one, reuses id 0, so each such
            // notification replaces the previous default one.
            int notificationID = NOTIFICATION_ID_DEFAULT;

            if (null != messageType) {
                switch (messageType) {
                    case "CAM_SHUTDOWN":
                    case "FACE_DETECTION":
                        // these types get their own notification instead of replacing the default one
                        notificationID = nextNotificationIdUnique;
                        // For example, the first CAM_SHUTDOWN takes 100 and moves the counter to
                        // 101, and a following FACE_DETECTION takes 101. The counter is static, so
                        // it carries across service instances in one process and starts again at
                        // 100 in a new process.
                        nextNotificationIdUnique = notificationID + NOTIFICATION_ID_UNIQUE_INCREMENT;
                        break;
                }
            }
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras only of the notification it
            // replaces.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The same messageBody feeds both the collapsed text and the expanded BigTextStyle
            // text, and auto-cancel removes the notification when it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_tend_logo)
                    .setContentTitle("TendSecure")
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build());
        }else{

                // Only the body string travels in obj, and the handler builds the toast when it
                // handles the message.
                Message msg = new Message();
                msg.obj = messageBody;
                mToastHandler.sendMessage(msg);
        }
    }

    /**
     * Plays the default notification sound once, skipped when the notification stream volume is 0.
     * The completion listener releases each player it starts.
     */
    public void playNotificationSound(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_NOTIFICATION;
        int volume = audio.getStreamVolume(streamType);
        if (volume != 0) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            MediaPlayer _notificationtMP = MediaPlayer.create(context, defaultSoundUri);
            // MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
            // plays.
            if(_notificationtMP != null) {
                _notificationtMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                _notificationtMP.start();
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the service and reaches it only
     * through the weak reference.
     */
    private static class FCMToastHandler extends Handler {

        WeakReference<MyFirebaseMessagingService> mFCMReceiver;

        FCMToastHandler(MyFirebaseMessagingService fcmReceiver) {
            mFCMReceiver = new WeakReference<>(fcmReceiver);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFirebaseMessagingService fcmReceiver = mFCMReceiver.get();
            fcmReceiver.playNotificationSound(fcmReceiver);
            LayoutInflater inflater = (LayoutInflater) fcmReceiver.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, and the toast shows it full width at the
            // top for the long duration.
            View layout = inflater.inflate(R.layout.view_push_notification, null);
            TextView text = (TextView) layout.findViewById(R.id.Toast2TextView);
            Toast toast = new Toast(fcmReceiver.getApplicationContext());
            text.setText((String) msg.obj);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();

        }
    }

    private static final int NOTIFICATION_ID_DEFAULT=0;
    private static final int NOTIFICATION_ID_UNIQUE=100;

    /**
     * Next id for a CAM_SHUTDOWN or FACE_DETECTION notification. It grows by
     * NOTIFICATION_ID_UNIQUE_INCREMENT with each such message, which keeps those ids apart from
     * the default id 0.
     */
    private static int nextNotificationIdUnique=NOTIFICATION_ID_UNIQUE;

    private static final int NOTIFICATION_ID_UNIQUE_INCREMENT=1;

}
