/*
 * Pages the camera pager to its third camera, Backyard, then waits for that page's offline tooltip
 * button to show. It checks the page's name and offline text, taps the button, and expects the
 * help screen to show the offline-camera troubleshooting text in exactly one view.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Get troubleshooting help for an offline camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class TroubleshootingActivityTest {

    @Test
    public void getHelpOnAnOfflineCameraShowsTheSteps() throws Exception {
        Activity main = loginAsDemo();
        View screen = main.getWindow().getDecorView();
        ViewPager pager = main.findViewById(R.id.frag_live_view_pager);
        // the offline camera comes last: Living Room, Grandma's Porch, Backyard
        for (int i = 0; i < 2; i++) {
            // A final copy of i for the lambda; each round waits until page i is current and built
            // before tapping right, so taps do not outrun the pager.
            final int page = i;
            waitFor(() -> pager.getCurrentItem() == page && pager.findViewWithTag("myview" + page) != null);
            tap(screen, R.id.right_arrow_view);
        }
        // After two taps page myview2 exists, but its offline button can become visible later, so
        // visibility is polled.
        waitFor(() -> {
            View page = pager.findViewWithTag("myview2");
            return page != null && page.findViewById(R.id.offline_icon_tooltip_button).getVisibility() == View.VISIBLE;
        });
        View backyard = pager.findViewWithTag("myview2");
        assertEquals("Backyard", text(backyard, R.id.camera_display_name));
        assertEquals(main.getString(R.string.offline_icon_desc_default), text(backyard, R.id.offline_icon_desc_title));

        tap(backyard, R.id.offline_icon_tooltip_button);
        Activity help = next(main);
        ArrayList<View> steps = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
        // exactly one view must match.
        help.getWindow().getDecorView().findViewsWithText(steps, help.getString(R.string.troubleshooting_offline_camera),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, steps.size());
    }
}
