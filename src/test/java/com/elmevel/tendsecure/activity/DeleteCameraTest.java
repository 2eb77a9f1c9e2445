/*
 * Drives the demo account's first camera through its settings to deletion, then checks the result
 * on the server's store and in the app. The test logs in and opens the settings of page myview0.
 * It taps the delete row, found by its label, and confirms the dialog. It waits for settings to
 * finish, then hands the result code back to main by hand so main can refresh its camera list.
 * tapRow and shows find the row by walking each adapter view's tree for a TextView with the exact
 * label.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.renriza.mobilesdk.DevicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Delete a camera from its settings; the camera list no longer shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class DeleteCameraTest {

    @Test
    public void deletesTheCameraShown() throws Exception {
        Activity main = loginAsDemo();
        View pager = main.findViewById(R.id.frag_live_view_pager);
        // Page myview0 must show Living Room before the deletion, so that its later showing
        // Grandma's Porch proves the list moved up by one.
        assertEquals("Living Room", text(pager.findViewWithTag("myview0"), R.id.camera_display_name));

        tap(pager.findViewWithTag("myview0"), R.id.camera_setting_view);
        Activity settings = next(main);
        tapRow(settings.findViewById(R.id.camera_settings_list), settings.getString(R.string.delete_camera));
        // Confirms the delete prompt with its positive button; the latest alert dialog is taken to
        // be that prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        // Settings must finish with result code 5, and cam-1001 must already be gone from the
        // server's store by then.
        assertEquals(5, shadowOf(settings).getResultCode());
        assertNull(TestTendApplication.server.getStore().device("cam-1001"));

        // Robolectric does not carry an activity result from one activity to another by itself, so
        // the test replays settings' intent and result code into main and then idles so main
        // handles it.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        idle();
        assertNull(DevicesManager.getInstance().getDeviceById("cam-1001"));
        assertEquals("Grandma's Porch", text(pager.findViewWithTag("myview0"), R.id.camera_display_name));
    }

    /** Taps the row of a list that shows the given text. */
    private static void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView, so rows are found
            // whether or not the list has laid them out; the first row showing the label is
            // clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, label)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // No row showed the label, so the test fails here instead of going on without the tap.
        throw new AssertionError("no row " + label);
    }

    /**
     * Depth-first search: true if v or any descendant is a TextView whose text equals label
     * exactly, with case and spacing matching.
     */
    private static boolean shows(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }
}
