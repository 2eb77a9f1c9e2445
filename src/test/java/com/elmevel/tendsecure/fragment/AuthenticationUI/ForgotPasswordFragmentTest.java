/*
 * Follows the forgot-password link from the login page to pager index 2 and submits the demo
 * user's username and e-mail. It then checks both the on-screen success text and the test server's
 * outbox, whose entries read as recipient, colon, subject. page finds a fragment's view by class
 * in the support fragment manager, and ForgotUsernameFragmentTest uses it too.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Recover a password; the server mails the reset instructions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class ForgotPasswordFragmentTest {

    @Test
    public void sendsTheResetMail() throws Exception {
        FragmentActivity account = (FragmentActivity) launch();
        ViewPager pager = account.findViewById(R.id.activity_account_view_pager);
        tap(pager, R.id.login_forgot_text);
        assertEquals(2, pager.getCurrentItem());

        // Looking the page up by fragment class means the result does not depend on how the pager
        // orders its pages.
        View screen = page(account, ForgotPasswordFragment.class);
        type(screen, R.id.forgot_usr_edit, "demo");
        type(screen, R.id.forgot_pw_email_edit, "demo@example.com");
        tap(screen, R.id.forgot_pw_reset_button);
        waitFor(() -> screen.findViewById(R.id.success_text_view).getVisibility() == View.VISIBLE);
        assertTrue(TestTendApplication.server.getStore().mails().contains("demo@example.com: Reset your password, demo"));
    }

    /**
     * Returns the view of the first attached fragment that is an instance of the class, subclasses
     * included; a fragment whose view has not been created yet gives null.
     */
    static View page(FragmentActivity activity, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f)) return f.getView();
        // A missing page fails the test, with the class's simple name in the message.
        throw new AssertionError("no page " + fragment.getSimpleName());
    }
}
