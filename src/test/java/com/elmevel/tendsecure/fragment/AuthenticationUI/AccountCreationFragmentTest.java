/*
 * Exercises sign-up on the account screen's view pager, where the sign-up link moves to page 0. A
 * sign-up with the existing demo username must show the taken-username message. A retry with a
 * fresh username must show the success message and, after about three seconds, move to the login
 * page (index 1) with the username filled in. The second test leaves the activity during that
 * delay, to check that the delayed jump does not crash once the activity is gone. signUp fills all
 * four fields, so both tests send the same input apart from the username.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.close;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Create an account, then log in with it; a taken username is refused with its own message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class AccountCreationFragmentTest {

    @Test
    public void createsAnAccountAndRefusesATakenUsername() throws Exception {
        Activity account = launch();
        ViewPager screen = account.findViewById(R.id.activity_account_view_pager);
        tap(screen, R.id.login_sign_up_text);
        // Page 0 of the pager is the sign-up form, and page 1 is the login form checked further
        // down.
        assertEquals(0, screen.getCurrentItem());

        // demo already exists on the test server, so this first attempt must be refused.
        signUp(screen, "demo");
        String taken = account.getString(R.string.user_name_already_taken);
        waitFor(() -> taken.equals(text(screen, R.id.account_validation_text)));

        // Only the username changes; the e-mail and both passwords typed by signUp stay in their
        // fields.
        type(screen, R.id.account_username_edit, "newbie");
        tap(screen, R.id.account_signup_btn);
        String created = account.getString(R.string.success_account_creation);
        waitFor(() -> created.equals(text(screen, R.id.account_validation_text)));
        // The success message is shown before the jump to login; advancing the main looper's clock
        // by 3 s runs the tasks due in that time, so the page change can be checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, screen.getCurrentItem());
        // The login username field is prefilled with the new account's name, so only the password
        // is typed.
        assertEquals("newbie", text(screen, R.id.login_username_edit));
        type(screen, R.id.login_password_edit, "newbie123");
        tap(screen, R.id.continue_button);
        assertEquals(MainActivity.class, awaitNext(account).getClass());
    }

    @Test
    public void leavingBeforeTheJumpToLoginDoesNotCrash() throws Exception {
        Activity account = launch();
        ViewPager screen = account.findViewById(R.id.activity_account_view_pager);
        tap(screen, R.id.login_sign_up_text);
        signUp(screen, "newbie");
        String created = account.getString(R.string.success_account_creation);
        waitFor(() -> created.equals(text(screen, R.id.account_validation_text)));

        account.onBackPressed();   // to the login page
        account.onBackPressed();   // out of the app
        // After close, idleFor fires anything still pending against a finished activity; the test
        // passes as long as nothing throws.
        close(account);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Fills the sign-up page for the given username, newbie's e-mail and password, and signs up. */
    private static void signUp(ViewPager screen, String username) throws Exception {
        // The username varies by test, while the e-mail and matching passwords stay the same, so
        // only the username can make a sign-up fail.
        type(screen, R.id.account_username_edit, username);
        type(screen, R.id.account_email_edit, "newbie@example.com");
        type(screen, R.id.account_password_edit, "newbie123");
        type(screen, R.id.account_confm_pwd_edit, "newbie123");
        tap(screen, R.id.account_signup_btn);
    }
}
