/*
 * Checks the firmware prompt shown after a demo login against the update importance and UI
 * settings held in the server's store. An important prompt offers remind-later, which writes an
 * impRmdDttm stamp into the camera's fw settings. A stamp under a day old holds that prompt back
 * without blocking a critical prompt for another camera. A critical prompt hides remind-later,
 * survives back, and its update button starts FirmwareUpdateActivity for that camera. shownPrompt
 * picks the prompt out by its title, so other dialogs are ignored.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.FirmwareUpdateActivity;
import com.google.gson.JsonObject;
import com.renriza.mobilesdk.UiSettingsForDevice;
import com.renriza.mobilesdk.UiSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cloud.Store;

/** Answer the firmware prompt (critical or important) on the camera list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class FirmwarePromptTest {

    /**
     * The store the app's requests read and write, used to arrange camera state before login and
     * to check what was saved.
     */
    private final Store store = TestTendApplication.server.getStore();

    @Test
    public void importantPromptCanBePutOffForADay() throws Exception {
        Activity main = loginAsDemo();
        AlertDialog prompt = awaitPrompt(main);
        assertEquals(main.getString(R.string.firmware_update_alert_message_important, "Living Room"),
                shadowOf(prompt).getMessage().toString());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The settings write happens after the click, so poll until fw appears before checking its
        // stamp.
        waitFor(() -> store.uiSettings("demo", "cam-1001").has("fw"));
        assertTrue(store.uiSettings("demo", "cam-1001").getAsJsonObject("fw").has("impRmdDttm"));
    }

    @Test
    public void importantPromptIsHeldBackWithinADayOfRemindMeLater() throws Exception {
        // UTC timestamps with milliseconds, as held under impRmdDttm.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject fw = new JsonObject();
        // The stamp is 23 hours old, one hour inside the one-day window, so the important prompt
        // must stay hidden.
        fw.addProperty("impRmdDttm", iso.format(new Date(System.currentTimeMillis() - 23 * 3600 * 1000L)));
        JsonObject settings = new JsonObject();
        settings.add("fw", fw);
        store.setUiSettings("demo", "cam-1002", settings);
        store.setUpgradeImportance("cam-1002", "IMPORTANT");
        store.setUpgradeImportance("cam-1001", "CRITICAL");
        TestTendApplication.server.setCameraOnline("cam-1002", true);   // awake, Backyard comes first

        // The object is captured before login. A different object means cam-1002's settings were
        // fetched again, and only then is the absence of a prompt meaningful.
        UiSettingsForDevice before = UiSettingsManager.getInstance().getUiSettingsForDevice("cam-1002");
        Activity main = loginAsDemo();
        waitFor(() -> UiSettingsManager.getInstance().getUiSettingsForDevice("cam-1002") != before);
        idle();
        assertNull(shownPrompt(main));

        // the held-back prompt doesn't keep the next camera's critical update from being prompted
        tap(main.findViewById(R.id.camera_view_layout), R.id.right_arrow_view);
        assertEquals(main.getString(R.string.firmware_update_alert_message_critical, "Living Room"),
                shadowOf(awaitPrompt(main)).getMessage().toString());
    }

    @Test
    public void criticalPromptCanOnlyBeAnsweredWithAnUpdate() throws Exception {
        store.setUpgradeImportance("cam-1001", "CRITICAL");
        Activity main = loginAsDemo();
        AlertDialog prompt = awaitPrompt(main);
        assertEquals(main.getString(R.string.firmware_update_alert_message_critical, "Living Room"),
                shadowOf(prompt).getMessage().toString());
        // A critical prompt has no way to put the update off: its negative button is GONE.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Back must not dismiss it; idle lets any dismissal run before isShowing is checked.
        prompt.onBackPressed();
        idle();
        assertTrue(prompt.isShowing());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The update button starts FirmwareUpdateActivity, and its deviceAlias names the camera.
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("demo:flexi1001", update.getStringExtra("deviceAlias"));
    }

    /** Waits for the firmware prompt (the face profile prompt may come before it). */
    private static AlertDialog awaitPrompt(Activity main) throws Exception {
        // Polls until the prompt is showing, then looks it up again to return it.
        waitFor(() -> shownPrompt(main) != null);
        return shownPrompt(main);
    }

    /** The firmware prompt showing, or null. */
    private static AlertDialog shownPrompt(Activity main) {
        // Matches dialogs that are showing and whose title equals the firmware title.
        // String.valueOf turns a null title into "null", so untitled dialogs never match.
        String title = main.getString(R.string.firmware_update_alert_title);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }
}
