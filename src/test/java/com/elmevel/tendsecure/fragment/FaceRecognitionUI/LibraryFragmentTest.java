/*
 * Drives the face library screen from a demo login and the face recognition quick setting. It
 * checks the profile labels shown in the list against the labels kept in the server's store. Each
 * deletion goes through a fixed order: swipe the row left, tap its delete text, then confirm in
 * the dialog. swipeLeft sends a drag to one row and pumps scrolling until it settles. labels reads
 * the label of each row the RecyclerView has laid out, so only on-screen rows count.
 */
package com.elmevel.tendsecure.fragment.FaceRecognitionUI;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tapQuickSetting;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** See the face library; delete a profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class LibraryFragmentTest {

    @Test
    public void showsTheLibraryAndDeletesAProfile() throws Exception {
        Activity main = loginAsDemo();
        tapQuickSetting(main, main.getString(R.string.quick_settings_title_face_recognition));
        Activity library = next(main);

        RecyclerView list = library.findViewById(R.id.recyclerView);
        // The list fills after the screen opens, so poll until both profile rows are laid out
        // before reading them.
        waitFor(() -> labels(list).size() == 2);
        assertEquals("[Grandpa, Mail carrier]", labels(list).toString());   // not the unknown-faces "-1"

        View grandpa = list.getChildAt(0);
        // The row is slid aside before its delete text is tapped; the next assertion checks this
        // by edges, with the delete area's left edge equal to the profile layout's right edge.
        swipeLeft(grandpa);
        View delete = grandpa.findViewById(R.id.deleteLayout);
        assertEquals(delete.getLeft(), grandpa.findViewById(R.id.profile_row_layout).getRight());   // uncovered
        delete.findViewById(R.id.deletTextView).performClick();
        // getLatestAlertDialog returns the dialog shown most recently, so it is read right after
        // the delete tap to get the confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> labels(list).size() == 1);
        assertEquals("[Mail carrier]", labels(list).toString());
        List<String> left = new ArrayList<>();
        // The store still lists the Unknown entry that the screen leaves out, so two labels remain
        // on the server after one profile is deleted.
        for (JsonObject f : TestTendApplication.server.getStore().faces("demo")) left.add(f.get("label").getAsString());
        assertEquals("[Unknown, Mail carrier]", left.toString());

        // deleting the last profile shows the empty library
        View carrier = list.getChildAt(0);
        // After the deletion the list lays out again, and Mail carrier is now the child at index
        // 0.
        swipeLeft(carrier);
        carrier.findViewById(R.id.deletTextView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> labels(list).isEmpty());
        assertEquals(View.VISIBLE, library.findViewById(R.id.empty_libray_layout).getVisibility());
    }

    /**
     * Sends a leftward drag at mid-height, starting 20 px inside the right edge. It moves 40 px
     * every 20 ms for ten steps and lifts at 220 ms, 400 px left of the start. On a 1080 px row
     * that is down at 1060, moves to 660, up at 660. Fifty rounds of computeScroll plus idle then
     * let the row finish settling.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, x = row.getWidth() - 20;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 40 * i, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 400, y, 0));
        for (int i = 0; i < 50; i++) { row.computeScroll(); idle(); }
    }

    /**
     * Reads only attached children in layout order, not adapter items that are off-screen; an
     * empty list gives an empty result.
     */
    private static List<String> labels(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.labelTextView)).getText().toString());
        return out;
    }
}
