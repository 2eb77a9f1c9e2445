/*
 * Tests the change-password screen three ways, each filled in by askToChange: a successful change
 * checked by logging in again, a rotation while the request is in flight, and the two validation
 * errors. After a change, the old password demo1234 must be refused with the invalid-credential
 * message, and s3cret-new must reach MainActivity. The rotation case only checks that the account
 * manager singleton ends up holding the new password.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.logIn;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.rotate;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapSetting;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.MainActivity;
import com.renriza.mobilesdk.RenrizaAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Change password; the old password is refused afterwards, the new one works. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class ChangePasswordFragmentTest {

    @Test
    public void changesThePassword() throws Exception {
        Activity main = loginAsDemo();
        Activity options = askToChange(main, "demo1234");
        View screen = options.findViewById(R.id.container);
        // Succeeds because askToChange was given the real current password; the screen then
        // finishes with a success toast.
        tap(screen, R.id.account_change_password_btn);
        waitFor(options::isFinishing);
        assertEquals(options.getString(R.string.success_password_changed), ShadowToast.getTextOfLatestToast());

        // Logs off through the settings row and confirms, landing on the login page.
        tapSetting(main, "Log off");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity account = awaitNext(main);
        View login = account.findViewById(R.id.activity_account_view_pager);
        // The old password must now fail; the refusal shows in the validation text only after the
        // server answers, hence the wait.
        logIn(login, "demo", "demo1234");
        String refused = account.getString(R.string.error_login_invalid_credential);
        waitFor(() -> refused.equals(text(login, R.id.login_validation_text)));

        // Only the password is retyped before continue is tapped again.
        type(login, R.id.login_password_edit, "s3cret-new");
        tap(login, R.id.continue_button);
        assertEquals(MainActivity.class, awaitNext(account).getClass());
    }

    @Test
    public void turningThePhoneBeforeTheAnswerKeepsTheNewPasswordSaved() throws Exception {
        Activity main = loginAsDemo();
        Activity options = askToChange(main, "demo1234");
        View screen = options.findViewById(R.id.container);
        // A plain performClick, so the rotation follows the click straight away.
        screen.findViewById(R.id.account_change_password_btn).performClick();
        rotate(options);   // before the answer
        // The new password must be saved even though the activity was recreated during the
        // request.
        waitFor(() -> "s3cret-new".equals(RenrizaAccountManager.getInstance().getPassword()));
    }

    @Test
    public void refusesAWrongCurrentPasswordOrAMismatchedConfirmation() throws Exception {
        Activity options = askToChange(loginAsDemo(), "not-my-password");
        View screen = options.findViewById(R.id.container);
        tap(screen, R.id.account_change_password_btn);
        // The old-password check comes first: with a wrong current password this error shows even
        // though both new fields match.
        assertEquals(options.getString(R.string.error_old_password_not_matched), text(screen, R.id.account_password_validation_text));

        type(screen, R.id.account_old_password_edit, "demo1234");
        // Now the current password is right but the confirmation differs from s3cret-new, so the
        // mismatch error shows instead.
        type(screen, R.id.account_confirm_password_edit, "s3cret-other");
        tap(screen, R.id.account_change_password_btn);
        assertEquals(options.getString(R.string.error_password_not_match), text(screen, R.id.account_password_validation_text));
    }

    /** Opens "Change password" from the main screen and fills it in, the current password as given and "s3cret-new" twice. */
    private static Activity askToChange(Activity main, String current) throws Exception {
        tapSetting(main, "Change password");
        Activity options = next(main);
        View screen = options.findViewById(R.id.container);
        // Fields are filled but not submitted; each test presses the change button in its own way.
        type(screen, R.id.account_old_password_edit, current);
        type(screen, R.id.account_new_password_edit, "s3cret-new");
        type(screen, R.id.account_confirm_password_edit, "s3cret-new");
        return options;
    }
}
