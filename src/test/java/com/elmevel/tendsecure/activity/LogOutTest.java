/*
 * Four tests end or renew the logged-in demo session, each checked against the session count the
 * test server's store keeps for demo. Every test starts from autoLoginAsDemo in logIn, which must
 * land on MainActivity. logOff drives the settings tab's log-off row and its confirm dialog and
 * returns the activity started next; two tests use it. The other paths are a kick-out sent by the
 * server and five minutes with the app in the background, timed by idling Robolectric's main
 * looper.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.autoLoginAsDemo;
import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.home;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.selectTab;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.model.AppSettingsModel;
import com.renriza.im.ConnectionManager;
import com.renriza.im.ServerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Log out from the settings; the kick-out alert; the automatic log-out after 5 minutes in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class LogOutTest {
    /**
     * Set by logIn before each test; the activity every test starts from.
     */
    private Activity main;

    @Before
    public void logIn() throws Exception {
        main = autoLoginAsDemo();
        assertEquals(MainActivity.class, main.getClass());
    }

    /**
     * The demo user's session count on the server; the tests read 0 as logged out and 1 as one
     * live login.
     */
    private static int sessions() {
        return TestTendApplication.server.getStore().sessionCount("demo");
    }

    @Test
    public void logsOffFromTheSettings() throws Exception {
        Activity account = logOff();
        assertEquals(AccountActivity.class, account.getClass());
        // Page 1 of the account pager is where log-off must land, the same page a second app start
        // opens.
        assertEquals(1, ((ViewPager) account.findViewById(R.id.activity_account_view_pager)).getCurrentItem());
        waitFor(() -> sessions() == 0);
    }

    @Test
    public void loggingInAgainRightAfterTheConnectionDroppedKeepsTheNewSession() throws Exception {
        TestTendApplication.server.dropConnections();   // the app starts to log in again after 3 s
        // Zero sessions shows the drop reached the server before the log-off and new log-in begin.
        waitFor(() -> sessions() == 0);
        Activity account = logOff();
        Screens.logIn(account.findViewById(R.id.activity_account_view_pager), "demo", "demo1234");
        assertEquals(MainActivity.class, awaitNext(account).getClass());
        String session = ServerManager.getSessionId();   // the one the app's web pages are given

        // Keeps the looper running for 5 s, polling every 10 ms, longer than the 3 s relogin
        // delay, so a late relogin has had time to replace the session.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10))
            idle();   // past the dropped connection's relogin
        // The session id must be unchanged, the server must still hold exactly one session, and
        // the connection must be up.
        assertEquals(session, ServerManager.getSessionId());
        assertEquals(1, sessions());
        assertTrue(ConnectionManager.getInstance().isConnected());
    }

    private Activity logOff() throws Exception {
        selectTab(main, 2);
        ListView rows = main.findViewById(R.id.app_settings_list);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by their AppSettingsModel text rather than by views; the click
            // passes no view and i as both position and id.
            if (main.getString(R.string.logoff).equals(((AppSettingsModel) rows.getItemAtPosition(i)).getText()))
                rows.performItemClick(null, i, i);
        }
        // Confirms the log-off prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitNext(main);
    }

    @Test
    public void showsTheKickOutAlert() throws Exception {
        // The server ends the demo session from its side; the app must then move to
        // AccountActivity with the kick-out message showing.
        TestTendApplication.server.kickOut("demo");

        Activity account = awaitNext(main);
        assertEquals(AccountActivity.class, account.getClass());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(account.getString(R.string.dialog_kick_out_alert_msg),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void logsOutAfterFiveMinutesInTheBackground() throws Exception {
        home(main);
        // Exactly 5 minutes in the background still leaves one session open; the extra second
        // below crosses the limit, after which the session must close and main finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, sessions());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> sessions() == 0);
        assertTrue(main.isFinishing());
    }
}
