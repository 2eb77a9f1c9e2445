/*
 * Changes the demo account's e-mail through the Change email setting. It checks that the screen
 * finishes, that a success toast shows, and that the test server's store holds the new address for
 * user demo. The test first waits for the current address to load into the field, so the typed
 * value is not replaced by a late load.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapSetting;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Change e-mail; the server then holds the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class ChangeEmailFragmentTest {

    @Test
    public void changesTheEmail() throws Exception {
        Activity main = loginAsDemo();
        tapSetting(main, "Change email");
        Activity options = next(main);
        View screen = options.findViewById(R.id.container);
        waitFor(() -> "demo@example.com".equals(text(screen, R.id.account_email_edit)));

        type(screen, R.id.account_email_edit, "demo.new@example.com");
        // Tapping the button sends the change; the screen finishing is the sign the answer came
        // back.
        tap(screen, R.id.change_email_btn);
        waitFor(options::isFinishing);
        assertEquals(options.getString(R.string.success_email_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("demo.new@example.com",
                TestTendApplication.server.getStore().user("demo").get("email").getAsString());
    }
}
