/*
 * Changes three camera settings, night vision, rotation and time zone, each through its own option
 * screen, and checks both the test server's store and the descriptions on the settings list.
 * choose does the round trip for one setting: it opens the option screen, picks a row, and
 * delivers that screen's result to the settings activity by hand before the next setting is
 * chosen.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import static com.elmevel.tendsecure.Screens.clickRow;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Set a camera's night vision, rotation and time zone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class NightVisionRotationTimezoneTest {

    @Test
    public void setsNightVisionRotationAndTimeZone() throws Exception {
        Activity settings = openCameraSettings(loginAsDemo(), "Living Room");
        ListView list = settings.findViewById(R.id.camera_settings_list);

        // The three choices run one after another; the server is then expected to hold all of them
        // together.
        choose(settings, list, "Night Vision", "Auto");
        choose(settings, list, "Rotation", "Upside down");
        choose(settings, list, "Time Zone", "London");

        waitFor(() -> held().getAsJsonObject("cam").get("ir").getAsInt() == 2           // AUTO
                && held().getAsJsonObject("cam").get("rotation").getAsInt() == 4       // UPSIDE_DOWN
                && "Europe/London".equals(held().get("timeZone").getAsString()));
        assertEquals("Auto", description(list, "Night Vision"));
        assertEquals("Upside down", description(list, "Rotation"));
        // The time zone row shows more text before the city, so only its end is compared.
        assertTrue(description(list, "Time Zone").endsWith(" - London"));
    }

    private static JsonObject held() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings");
    }

    /** Opens a settings row, picks an option there, and hands its result back to the settings screen. */
    private static void choose(Activity settings, ListView list, String setting, String option) throws Exception {
        clickRow(list, row(list, R.id.settings_item_headeline, setting));
        Activity options = next(settings);
        View content = ((ViewGroup) options.findViewById(R.id.container)).getChildAt(0);
        // Some option screens put their list directly in the container; others nest it under
        // option_list.
        ListView optionList = content instanceof ListView ? (ListView) content : content.findViewById(R.id.option_list);
        clickRow(optionList, row(optionList, android.R.id.text1, option));
        // Picking an option is expected to close the option screen at once.
        assertTrue(options.isFinishing());
        // Robolectric does not pass results between activities by itself, so the option screen's
        // request intent and result code are handed over here, with no data intent.
        shadowOf(settings).receiveResult(options.getIntent(), shadowOf(options).getResultCode(), null);
        idle();
    }

    private static String description(ListView list, String setting) {
        return text(row(list, R.id.settings_item_headeline, setting), R.id.settings_item_descp);
    }

    /** The row whose text view shows the text (or ends with it), scrolled into view. */
    private static View row(ListView list, int textId, String text) {
        // Each position is scrolled to and laid out first, since only the list's visible children
        // are searched; the first match wins.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(textId);
                if (label != null && label.getText().toString().endsWith(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
