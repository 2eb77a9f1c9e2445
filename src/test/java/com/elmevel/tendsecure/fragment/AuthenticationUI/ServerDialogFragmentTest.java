/*
 * Starts a second test server and unlocks the hidden server button with a long press on Log In. It
 * enters the second server's URL in the server dialog, then logs in. The assertions require one
 * session on the second server and none on the application's default one. The http.proxyPort
 * system property is set to the second server's port before the change, so traffic reaches that
 * server. The try/finally stops the second server even when an assertion fails.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.logIn;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;

/** Holding Log In for 10 s shows the Server button; the server chosen there is the one the app logs in to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class ServerDialogFragmentTest {

    @Test
    public void choosesTheServerInAdvancedMode() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort.
        CloudServer second = CloudServer.start(0);
        try {
            Activity account = launch();
            View screen = account.findViewById(R.id.activity_account_view_pager);
            View logIn = screen.findViewById(R.id.continue_button);
            View serverButton = screen.findViewById(R.id.server_button);
            // The button starts hidden, so its later visibility shows that the hold was
            // recognised.
            assertEquals(View.GONE, serverButton.getVisibility());

            // LoginFragment times the hold on a real-time scheduled executor, so it takes 10 s.
            long down = SystemClock.uptimeMillis();
            // Only ACTION_DOWN is sent at first; the hold lasts until ACTION_UP, which is
            // dispatched once the button appears.
            logIn.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
            waitFor(() -> serverButton.getVisibility() == View.VISIBLE);
            // The UP event is timed 10 s after the down time so its timestamps match the hold, and
            // it ends the press before the button is tapped.
            logIn.dispatchTouchEvent(MotionEvent.obtain(down, down + 10_000, MotionEvent.ACTION_UP, 0, 0, 0));

            tap(screen, R.id.server_button);
            // The dialog is found by the tag serverDialogFragment; if no fragment has that tag,
            // the lookup gives null and getView throws a NullPointerException.
            View dialog = ((DialogFragment) ((FragmentActivity) account).getSupportFragmentManager()
                    .findFragmentByTag("serverDialogFragment")).getView();
            // the JVM's proxy, which answers for every address, is now the second server
            System.setProperty("http.proxyPort", String.valueOf(second.getPort()));
            type(dialog, R.id.server_edit, second.getUrl());
            tap(dialog, R.id.server_done_btn);
            assertEquals(account.getString(R.string.success_server_changed), ShadowToast.getTextOfLatestToast());

            logIn(screen, "demo", "demo1234");
            assertEquals(MainActivity.class, awaitNext(account).getClass());
            // One session on the second server and zero on the default one shows that the login
            // went to the chosen server.
            assertEquals(1, second.getStore().sessionCount("demo"));
            assertEquals(0, TestTendApplication.server.getStore().sessionCount("demo"));
        } finally {
            // Stops the second server whatever the outcome, so it does not outlive the test.
            second.stop();
        }
    }
}
