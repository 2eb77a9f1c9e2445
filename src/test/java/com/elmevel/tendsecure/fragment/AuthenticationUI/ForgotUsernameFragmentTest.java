/*
 * Reaches the forgot-username page (pager index 3) through the forgot-password page at index 2. It
 * then submits the demo account's e-mail and checks the success text and the test server's outbox.
 * It reuses page from ForgotPasswordFragmentTest to find each page's view by fragment class.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static com.elmevel.tendsecure.fragment.AuthenticationUI.ForgotPasswordFragmentTest.page;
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

/** Recover a username; the server mails it to the account's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class ForgotUsernameFragmentTest {

    @Test
    public void mailsTheUsername() throws Exception {
        FragmentActivity account = (FragmentActivity) launch();
        ViewPager pager = account.findViewById(R.id.activity_account_view_pager);
        tap(pager, R.id.login_forgot_text);
        // The username link sits on the forgot-password page, so that page's view has to be found
        // first.
        tap(page(account, ForgotPasswordFragment.class), R.id.forgot_pw_forgot_username_text);
        assertEquals(3, pager.getCurrentItem());

        View screen = page(account, ForgotUsernameFragment.class);
        type(screen, R.id.email_edit, "demo@example.com");
        tap(screen, R.id.submit_btn);
        waitFor(() -> screen.findViewById(R.id.success_text_view).getVisibility() == View.VISIBLE);
        // The expected outbox line pairs the recipient address with a subject that carries the
        // username, in the recipient-colon-subject form.
        assertTrue(TestTendApplication.server.getStore().mails().contains("demo@example.com: Your username is demo"));
    }
}
