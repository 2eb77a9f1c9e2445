/*
 * Tests the sharing screens of the seeded camera: sharing live view with a friend and taking it
 * back, and sending an e-mail invitation, including one whose answer arrives after its page has
 * been left. The tests move between screens by tapping rows found by their text. row builds each
 * adapter view fresh and shows searches it depth-first. Results are checked in the test server's
 * store, whose mails list records each invitation sent.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.renriza.mobilesdk.FriendsManager;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cloud.Store;

/** Sharing: the friends and what they may see; share and unshare with a friend; invite by e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class SharingFragmentTest {

    /**
     * The server's store, used by the helpers that read the sharing and mail results.
     */
    private final Store store = TestTendApplication.server.getStore();

    @Test
    public void sharesUnsharesAndInvites() throws Exception {
        Activity main = loginAsDemo();
        waitFor(() -> FriendsManager.getInstance().getFriend("grandma") != null);   // the friend list is in
        // Opens the first camera's settings from its live page rather than through
        // openCameraSettings, after the friends have loaded.
        tap(main.findViewById(R.id.frag_live_view_pager).findViewWithTag("myview0"), R.id.camera_setting_view);
        Activity settings = next(main);
        tapRow(settings.findViewById(R.id.camera_settings_list), settings.getString(R.string.sharing));
        Activity sharing = next(settings);

        // grandma, who sees demo's Backyard, is a friend; Living Room is not shared with her
        waitFor(() -> rowShows(sharing, "grandma", sharing.getString(R.string.not_shared)));
        tapRow(sharing.findViewById(android.R.id.list), "grandma");
        Switch live = sharing.findViewById(R.id.toggle_switch);
        assertFalse(live.isChecked());
        live.performClick();
        // Sharing live view must leave exactly one name in the camera's sharedWith array, compared
        // as JSON text.
        waitFor(() -> sharedWith().toString().equals("[\"grandma\"]"));

        sharing.onBackPressed();
        idle();
        // After going back, the friend's row must show the live-stream permission instead of not
        // shared.
        assertTrue(rowShows(sharing, "grandma", sharing.getString(R.string.live_stream_permission_title)));
        tapRow(sharing.findViewById(android.R.id.list), "grandma");
        live = sharing.findViewById(R.id.toggle_switch);
        assertTrue(live.isChecked());
        live.performClick();
        // Turning the switch off again must empty the array rather than remove it.
        waitFor(() -> sharedWith().size() == 0);

        sharing.onBackPressed();
        idle();
        tapRow(sharing.findViewById(android.R.id.list), sharing.getString(R.string.share_with));
        View invitation = sharing.findViewById(R.id.container);
        type(invitation, R.id.invitaion_email_address_edit_text, "aunt@example.com");
        type(invitation, R.id.invitation_body_edit_text, "Come and see the living room");
        tap(invitation, R.id.share_btn);
        // The store records the mail as the address, a colon, and a text naming the inviter and
        // the camera.
        waitFor(() -> store.mails().contains("aunt@example.com: Demo User invites you to see Living Room"));
    }

    @Test
    public void leavingTheInvitationBeforeItIsAnsweredKeepsTheSharingList() throws Exception {
        Activity settings = openCameraSettings(loginAsDemo(), "Living Room");
        tapRow(settings.findViewById(R.id.camera_settings_list), settings.getString(R.string.sharing));
        Activity sharing = next(settings);
        tapRow(sharing.findViewById(android.R.id.list), sharing.getString(R.string.share_with));
        type(sharing.findViewById(R.id.container), R.id.invitaion_email_address_edit_text, "aunt@example.com");
        // The executor holds every AsyncTask until runAll, so the back press happens while the
        // invitation is still unsent.
        PausedExecutorService link = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(link);   // the invitation is held back
        sharing.findViewById(R.id.share_btn).performClick();
        sharing.onBackPressed();   // the page leaves before the answer comes
        idle();

        link.runAll();   // the invitation goes out and is answered
        link.shutdown();
        idle();   // the answer is handed to the page that left
        assertTrue(store.mails().contains("aunt@example.com: Demo User invites you to see Living Room"));
        // The sharing list must still offer its share row once the late answer has been handled.
        assertTrue(row(sharing.findViewById(android.R.id.list), sharing.getString(R.string.share_with)) >= 0);
    }

    private JsonArray sharedWith() {
        return store.device("cam-1001").getAsJsonObject("settings").getAsJsonObject("sharing").getAsJsonArray("sharedWith");
    }

    private static boolean rowShows(Activity sharing, String label, String text) {
        ListView list = sharing.findViewById(android.R.id.list);
        int i = row(list, label);
        return i >= 0 && shows(list.getAdapter().getView(i, null, list), text);
    }

    /** Taps the row of a list that shows the given text. */
    private static void tapRow(ListView list, String label) {
        // The view is built by the adapter rather than taken from the screen, and it is handed to
        // performItemClick with its position and item id.
        int i = row(list, label);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        idle();
    }

    private static int row(ListView list, String label) {
        // Builds every position's view from the adapter, so rows off screen are found without
        // scrolling; a null list or no match gives -1.
        for (int i = 0; list != null && i < list.getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), label)) return i;
        return -1;
    }

    private static boolean shows(View v, String label) {
        // Searches the view and its children depth-first; a TextView must equal the label exactly.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }
}
