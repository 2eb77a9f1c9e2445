/*
 * Drives MyFirebaseMessagingService with data-message intents built by push. The first push
 * arrives while the demo account's activities are resumed, and later ones after those activities
 * are paused and stopped. In the foreground a push shows as a custom toast whose text view holds
 * the payload; in the background each camera gets its own notification. The test then replays the
 * first notification's content intent through SplashActivity and checks that the opened screen
 * shows the Events tab. It also checks that the tab's web view loads the event page for the tapped
 * event. Device aliases come from TestTendApplication's server store, keyed by camera id.
 */
package com.elmevel.tendsecure.receiver.fcm;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Receive a push - a banner while the app is open, else a notification that opens the app on that camera's event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void showsABannerOrANotificationThatOpensTheEvent() throws Exception {
        Activity main = loginAsDemo();
        // The alias is read from the server store so that the push names the same camera the app
        // loaded at login.
        String alias = TestTendApplication.server.getStore().device("cam-1001").get("alias").getAsString();

        push("Motion at Living Room", alias, "ev-1", "MOTION");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The banner is a toast with a custom view, so its text is read from Toast2TextView inside
        // that view.
        TextView banner = ShadowToast.getLatestToast().getView().findViewById(R.id.Toast2TextView);
        assertEquals("Motion at Living Room", banner.getText().toString());

        // Iterates over a copy, so stage changes made inside the loop cannot touch the collection
        // being walked.
        for (Activity open : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            // Activities of any other application are skipped; only this app's resumed activities
            // are paused and stopped.
            if (open.getApplication() != RuntimeEnvironment.getApplication()) continue;
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(open);   // the user leaves the app
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(open);
        }
        // idle runs the pending main-looper work, so the stop is fully handled before the next
        // push arrives.
        idle();
        push("Motion at Living Room again", alias, "ev-2", "MOTION");
        // a later push for another camera gets a notification of its own
        push("Grandma at Grandma's Porch", TestTendApplication.server.getStore().device("cam-2001").get("alias").getAsString(),
                "ev-3", "FACE_DETECTION");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        // Both the first camera's notification, under id 0, and the second camera's, under id 100,
        // must be posted before the first one is read.
        waitFor(() -> shadowOf(notifications).getNotification(100) != null);
        Notification notification = shadowOf(notifications).getNotification(0);
        // Notification 0 carries the text of the later push, "again", not the banner's, so the
        // background push is the one that reached it.
        assertEquals("Motion at Living Room again", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();    // the user taps it
        // setup runs create, start and resume, so SplashActivity handles the tapped intent as it
        // would on a normal launch.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        Activity opened = next(splash);
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());   // the Events tab
        WebView events = opened.findViewById(R.id.event_web_view);
        waitFor(() -> shadowOf(events).getLastLoadedUrl() != null);
        // waitFor holds until the web view has loaded some URL, and that URL is then parsed.
        Uri page = Uri.parse(shadowOf(events).getLastLoadedUrl());
        assertEquals("/pages/mobileDvrPlayEvent", page.getPath());
        // The event id sits in the URL's fragment after '#', so getFragment is checked, and it is
        // also used as the failure message.
        assertTrue(page.getFragment(), page.getFragment().contains("eventId=ev-2"));
    }

    /** A data message from FCM, as the library hands it to the app's messaging service. */
    private static void push(String text, String deviceAlias, String eventId, String type) {
        // The extras carry the text shown under "payload", the device alias under "key1", the
        // event id under "key2" and the event kind under "messagetype".
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("payload", text).putExtra("key1", deviceAlias).putExtra("key2", eventId)
                .putExtra("messagetype", type);
        // The service is created and then handed the intent through one startCommand with flags 0
        // and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }
}
