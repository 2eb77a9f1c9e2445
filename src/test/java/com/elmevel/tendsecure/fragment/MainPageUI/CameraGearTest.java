/*
 * Checks that each gear entry point opens settings for its own camera. It covers the gear on the
 * first pager page, the gear on the second page after an arrow tap, and the camera's row at the
 * bottom of the app settings list. The deviceAlias extra in each started intent identifies the
 * camera. The last part checks that settings opened from the list show Living Room's motion
 * options even after the pager has moved to another camera. rowOf waits until the list has
 * scrolled to its end before searching its rows.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.shownRow;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapRow;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.CameraSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The per-camera gear (on a camera page, and in App settings) opens that camera's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class CameraGearTest {

    @Test
    public void gearOpensThatCamerasSettings() throws Exception {
        Activity main = loginAsDemo();
        View pager = main.findViewById(R.id.frag_live_view_pager);
        Activity settings = openCameraSettings(main, "Living Room");
        assertEquals(CameraSettingsActivity.class, settings.getClass());
        assertEquals("Living Room", text(settings.getWindow().getDecorView(), R.id.camera_display_name_text));

        // The right arrow sits outside the pager's page views, so it is found from the root view.
        tap(pager.getRootView(), R.id.right_arrow_view);
        // The second page is looked up by its tag, "myview1".
        View secondPage = pager.findViewWithTag("myview1");
        assertEquals("Grandma's Porch", text(secondPage, R.id.camera_display_name));
        tap(secondPage, R.id.camera_setting_view);
        assertEquals("grandma:minion2001", awaitNext(main).getIntent().getStringExtra("deviceAlias"));

        ListView appSettings = main.findViewById(R.id.app_settings_list);
        // setSelection jumps to the last index; the rows exist only after layout, which rowOf
        // waits for.
        appSettings.setSelection(appSettings.getCount() - 1);   // scrolls down to the cameras
        tap(rowOf(appSettings, "Living Room"), R.id.settings_icon_text_view);
        Activity livingRoom = awaitNext(main);
        assertEquals("demo:flexi1001", livingRoom.getIntent().getStringExtra("deviceAlias"));
        // while the pager shows Grandma's Porch (no event recording), these settings show Living Room's
        tapRow(livingRoom.findViewById(R.id.camera_settings_list), "Motion Detection");
        ListView motion = next(livingRoom).findViewById(R.id.listView);
        // The motion settings rows load after the screen opens, so wait for the row before reading
        // its switch.
        waitFor(() -> shownRow(motion, "Event recording") != null);
        assertTrue(((CompoundButton) shownRow(motion, "Event recording").findViewById(R.id.toggle_switch)).isChecked());
    }

    /**
     * Searches only attached children by their item text, so the row must be on screen. It throws
     * an AssertionError naming the row when none matches.
     */
    private static View rowOf(ListView list, String name) throws Exception {
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(text(list.getChildAt(i), R.id.account_settings_item_text))) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }
}
