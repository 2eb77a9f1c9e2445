/*
 * Logs in as the demo account and steps through the live-view camera pager with its right arrow.
 * For each page it checks the camera's name, the play or offline icon, the "shared by" line and
 * the quick-settings rows. A second test pushes an "add-device" message through
 * TestTendApplication's server and waits until DevicesManager knows the new alias. page finds the
 * pager's current page by its tag, and headlines builds each quick-settings row through the list's
 * adapter to read its headline text.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera pager with each camera's name, state and "shared by", and the quick-settings list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class MainCameraListFragmentTest {

    @Test
    public void showsTheAccountsCameras() throws Exception {
        // loginAsDemo returns the activity shown after sign-in, and every view below is looked up
        // in it.
        Activity main = loginAsDemo();
        View live = main.findViewById(R.id.camera_view_layout);
        ViewPager pager = main.findViewById(R.id.frag_live_view_pager);
        ListView quickSettings = main.findViewById(R.id.common_settings_list_view);
        TextView sharedBy = main.findViewById(R.id.owner_text_view);

        // online cameras first, the account's own before shared ones; then offline ones
        waitFor(() -> "Living Room".equals(text(page(pager), R.id.camera_display_name)));
        // The first camera belongs to the account itself, so the "shared by" line must be GONE
        // while the play icon shows.
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.play_icon_layout).getVisibility());
        assertEquals(View.GONE, sharedBy.getVisibility());
        // waitFor retries until the rows match, so rows filled in after the name appears still
        // pass; the list is compared in order, so a reordered row fails.
        waitFor(() -> headlines(quickSettings).equals(Arrays.asList("New firmware available",
                "Pet highlight reel", "Motion detection", "Face recognition", "Upgrade cloud storage")));

        tap(live, R.id.right_arrow_view);
        assertEquals("Grandma's Porch", text(page(pager), R.id.camera_display_name));
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.play_icon_layout).getVisibility());
        assertEquals(View.VISIBLE, sharedBy.getVisibility());
        assertEquals(main.getString(R.string.shared_by, "grandma"), sharedBy.getText().toString());
        // The adapter's count includes header views, so subtracting getHeaderViewsCount leaves
        // only the data rows, and a shared camera must have none.
        assertEquals(0, quickSettings.getAdapter().getCount() - quickSettings.getHeaderViewsCount());

        tap(live, R.id.right_arrow_view);
        assertEquals("Backyard", text(page(pager), R.id.camera_display_name));
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.offline_icon_layout).getVisibility());
        assertEquals(main.getString(R.string.offline_icon_desc_default), text(page(pager), R.id.offline_icon_desc_title));
        assertEquals(View.GONE, sharedBy.getVisibility());
        waitFor(() -> headlines(quickSettings).equals(Arrays.asList(
                "Pet highlight reel", "Motion detection", "Upgrade cloud storage")));
        // On this third camera the right icon layout must be INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.right_icon_layout).getVisibility());
    }

    @Test
    public void aCameraAddedElsewhereBeforeItHasANameIsAddedToo() throws Exception {
        loginAsDemo();
        String me = AuthenticationManager.getInstance().getCurrentUser().getAlias();
        TestTendApplication.server.push("demo", me, "add-device", "demo:flexi1003", "0", "");
        // Passes once DevicesManager returns a non-null device for the pushed alias.
        waitFor(() -> DevicesManager.getInstance().getDeviceByAlias("demo:flexi1003") != null);
    }

    private static View page(ViewPager pager) {
        // Pages are tagged "myview" plus their position, so on item 1 the tag is "myview1"; a page
        // not yet created gives null.
        return pager.findViewWithTag("myview" + pager.getCurrentItem());
    }

    /** The headline of each quick-settings row, drawn as the list draws it (the status-icon row has none). */
    private static List<String> headlines(ListView list) {
        List<String> out = new ArrayList<>();
        // Starting at getHeaderViewsCount skips the headers, and getView with a null convertView
        // inflates a new row for each position.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView headline = list.getAdapter().getView(i, null, list).findViewById(R.id.notification_headline_text);
            // Rows without the headline view are skipped, so the result holds only headlined rows,
            // in adapter order.
            if (headline != null) out.add(headline.getText().toString());
        }
        return out;
    }
}
