/*
 * Logs in from the account screen, first with a wrong password that must show the
 * invalid-credential message, then with the demo account's password, which must open MainActivity.
 * The test then checks the DeviceListsHeard rule, so it also covers the device list being
 * retrieved after login.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.logIn;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens.DeviceListsHeard;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log in with username and password; a bad password is refused with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class LoginFragmentTest {
    /**
     * As a JUnit rule it is set up before and torn down after each test; the test only reads
     * anySucceeded from it.
     */
    @Rule
    public final DeviceListsHeard deviceLists = new DeviceListsHeard();

    @Test
    public void logsInAndRefusesABadPassword() throws Exception {
        Activity account = launch();
        View screen = account.findViewById(R.id.activity_account_view_pager);

        logIn(screen, "demo", "wrong-password");
        String refused = account.getString(R.string.error_login_invalid_credential);
        // The message is waited for rather than asserted at once, because it appears only after
        // the login attempt is answered.
        waitFor(() -> refused.equals(text(screen, R.id.login_validation_text)));

        // Only the password is retyped; the retry relies on the username from the first attempt
        // staying in its field.
        type(screen, R.id.login_password_edit, "demo1234");
        tap(screen, R.id.continue_button);
        assertEquals(MainActivity.class, awaitNext(account).getClass());
        // the camera list hears of the retrieved device list
        waitFor(deviceLists::anySucceeded);
    }
}
