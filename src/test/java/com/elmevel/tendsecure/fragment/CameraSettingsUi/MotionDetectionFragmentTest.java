/*
 * Walks the motion-detection screen of the seeded camera through recording, sensitivity,
 * notifications and the notification schedule, checking each change in the test server's store.
 * Rows are found by their text after scrolling, open climbs to a list item to click it, setTime
 * drives the time picker, and views collects matching views depth-first for the finders. The
 * schedule is set in one dialog and then cleared in a second. That order matters because the
 * second dialog must show what the first one saved.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapSeekBar;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Motion detection: event recording, sensitivity, notifications (basic, per face), schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class MotionDetectionFragmentTest {

    @Test
    public void setsRecordingSensitivityNotificationsAndSchedule() throws Exception {
        Activity settings = openCameraSettings(loginAsDemo(), "Living Room");
        ListView settingsList = settings.findViewById(R.id.camera_settings_list);
        View motionRow = row(settingsList, R.id.settings_item_headeline, "Motion Detection");
        settingsList.performItemClick(motionRow, settingsList.getPositionForView(motionRow), 0);
        ListView list = next(settings).findViewById(R.id.listView);

        // Recording starts on, so the first tap turns it off and the second turns it back on; the
        // row is looked up again each time because scrolling may rebind the list's views.
        tap(row(list, R.id.headline_text, "Event recording"), R.id.toggle_switch);
        waitFor(() -> !cam().get("motionEnabled").getAsBoolean());
        tap(row(list, R.id.headline_text, "Event recording"), R.id.toggle_switch);
        waitFor(() -> cam().get("motionEnabled").getAsBoolean());

        // Position 3 on the bar is expected to be stored as 4 and described as High.
        tapSeekBar(row(list, R.id.sensitivity_headline_text, "Motion sensitivity").findViewById(R.id.sensitivity_progress), 3);
        waitFor(() -> cam().get("motionSens").getAsInt() == 4);
        assertEquals("High", text(row(list, R.id.sensitivity_headline_text, "Motion sensitivity"), R.id.sensitivity_desc_text));

        // Turning push on for one known face and off for basic motion lands in different places:
        // the face in the account's faces, basic motion in the camera's motionService.
        tap(row(list, R.id.headline_text, "Mail carrier"), R.id.toggle_switch);
        tap(row(list, R.id.headline_text, "Basic motion"), R.id.toggle_switch);
        waitFor(() -> !cam().getAsJsonObject("motionService").getAsJsonObject("notification").get("push").getAsBoolean());
        waitFor(() -> TestTendApplication.server.getStore().faces("demo").stream().anyMatch(face ->
                face.get("label").getAsString().equals("Mail carrier") && face.getAsJsonObject("notification").get("push").getAsBoolean()));

        // notify only from 22:00 to 06:00 on weekdays; the seed has no schedule
        open(list, row(list, R.id.notification_headline_text, "Notification schedule"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        views(form, Switch.class).get(0).performClick();
        // Both times show 00:00 at first; once the start is set to 22, the only button still
        // showing 00:00 is the end.
        setTime(button(form, "00:00"), 22);   // start
        setTime(button(form, "00:00"), 6);    // end
        for (ToggleButton day : views(form, ToggleButton.class))
            if (day.getText().toString().startsWith("S")) day.performClick();   // Sat, Sun off
        button(form, "OK").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Within set times", text(row(list, R.id.notification_headline_text, "Notification schedule"), R.id.notification_desc_text));
        JsonObject schedule = TestTendApplication.server.getStore().schedulers("cam-1001").get(0);
        assertEquals("A", schedule.get("status").getAsString());
        assertEquals("feed/notification", schedule.get("function").getAsString());
        assertEquals("22:00:00", schedule.get("startTime").getAsString());
        // 22:00 to 06:00 crosses midnight, so the stored length is 24 - 22 + 6 = 8 hours.
        assertEquals("08:00:00", schedule.get("duration").getAsString());
        assertTrue(schedule.get("mo").getAsBoolean());
        assertFalse(schedule.get("sa").getAsBoolean());
        assertFalse(schedule.get("su").getAsBoolean());

        // schedule off again
        open(list, row(list, R.id.notification_headline_text, "Notification schedule"));
        Dialog again = ShadowDialog.getLatestDialog();
        // Looked up only to prove that the dialog reopened with the saved end time; a missing
        // button fails the test.
        button(again.getWindow().getDecorView(), "06:00");   // shows the schedule held
        views(again.getWindow().getDecorView(), Switch.class).get(0).performClick();
        button(again.getWindow().getDecorView(), "OK").performClick();
        waitFor(() -> !again.isShowing());
        assertEquals("I", TestTendApplication.server.getStore().schedulers("cam-1001").get(0).get("status").getAsString());
        assertEquals("Always send", text(row(list, R.id.notification_headline_text, "Notification schedule"), R.id.notification_desc_text));
    }

    private static JsonObject cam() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings").getAsJsonObject("cam");
    }

    /** The row (or nested row) whose text view shows the text, scrolled into view. */
    private static View row(ListView list, int textId, String text) {
        // views searches the whole list so nested labels are found; returning the label's parent
        // gives the layout that holds its toggle or seek bar.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            idle();
            for (TextView label : views(list, TextView.class))
                if (label.getId() == textId && text.equals(label.getText().toString())) return (View) label.getParent();
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * performItemClick needs the list's own child, so the row is climbed until its parent is the
     * list.
     */
    private static void open(ListView list, View row) {
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    /**
     * Opens the time picker from the button, sets the hour with zero minutes and confirms; the
     * picker is taken as the latest dialog, so nothing else may open in between.
     */
    private static void setTime(Button time, int hour) {
        time.performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Button button(View root, String label) {
        for (Button b : views(root, Button.class))
            if (label.equalsIgnoreCase(b.getText().toString())) return b;
        throw new AssertionError("no button " + label);
    }

    /**
     * Collects the root and all its descendants of the given type, depth-first in child order, so
     * get(0) is the first such view in layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return out;
    }
}
