/*
 * Checks the audio-alert screen of the seeded camera against the test server's stored microphone
 * settings. Both tests reach the screen through openAudioAlerts, which scrolls the settings list
 * to its row and opens the next activity. The first test switches alerts on, turns on push and
 * sets the sensitivity, then switches alerts off. The second removes the camera on the server
 * first and expects the switch to undo itself.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapSeekBar;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.view.AudioAlertToggle;
import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

/** Audio alerts of a camera: on or off, their push, their sensitivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class AudioAlertFragmentTest {

    @Test
    public void turnsAudioAlertsOnWithPushAndSensitivityThenOff() throws Exception {
        View screen = openAudioAlerts();
        View footer = screen.findViewById(R.id.audio_alert_footer_container);

        // Turning alerts on must show the footer at once, before any server answer, since the push
        // toggle and sensitivity bar inside it are tapped next.
        tap(screen.findViewById(R.id.audio_alert_toggle), R.id.right_pos_icon);
        assertEquals(View.VISIBLE, footer.getVisibility());
        tap(footer.findViewById(R.id.notification_toggle), R.id.right_pos_icon);
        tapSeekBar(footer.findViewById(R.id.audio_sensitivity_seek_bar), 3);
        // All three writes are checked in one condition because they may reach the store in any
        // order; the has check keeps the chained reads from failing while eventService is still
        // absent.
        waitFor(() -> mic().get("eventsEnabled").getAsBoolean() && mic().get("eventSens").getAsInt() == 3
                && mic().has("eventService")   // the push setting may land after the alerts' own
                && mic().getAsJsonObject("eventService").getAsJsonObject("notification").get("push").getAsBoolean());

        tap(screen.findViewById(R.id.audio_alert_toggle), R.id.left_pos_icon);
        assertEquals(View.GONE, footer.getVisibility());
        waitFor(() -> !mic().get("eventsEnabled").getAsBoolean());
    }

    @Test
    public void theToggleGoesBackWhenTheCameraIsNoLongerThere() throws Exception {
        View screen = openAudioAlerts();
        AudioAlertToggle alerts = screen.findViewById(R.id.audio_alert_toggle);
        View footer = screen.findViewById(R.id.audio_alert_footer_container);
        // meanwhile the camera is removed from the account on another phone
        HttpURLConnection other = (HttpURLConnection) new URL(TestTendApplication.server.getUrl() + "/cxs/api/devices/cam-1001").openConnection();
        // The DELETE carries the app's own session, so the server treats it as the same account
        // removing the camera; the 200 confirms the removal before the toggle is tapped.
        other.setRequestMethod("DELETE");
        other.setRequestProperty("Authorization", "RenrizaSession " + ServerManager.getSessionId());
        assertEquals(200, other.getResponseCode());

        // Turning alerts on now fails on the server, and the screen is expected to fall back:
        // footer hidden, toggle at its left position and the message shown.
        tap(alerts, R.id.right_pos_icon);
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals("LEFTPOS", String.valueOf(alerts.getPosition()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_alert_message).getVisibility());
    }

    private static View openAudioAlerts() throws Exception {
        Activity settings = openCameraSettings(loginAsDemo(), "Living Room");
        ListView list = settings.findViewById(R.id.camera_settings_list);
        View row = row(list, "Audio Alerts");
        list.performItemClick(row, list.getPositionForView(row), 0);
        return next(settings).findViewById(R.id.container);
    }

    private static JsonObject mic() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings").getAsJsonObject("mic");
    }

    /**
     * Scrolls to each position with setSelection and lets the list lay out, then checks only the
     * children now on screen; the first row whose headline matches wins, and no match raises an
     * AssertionError.
     */
    private static View row(ListView list, String headline) {
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.settings_item_headeline);
                if (label != null && headline.equals(label.getText().toString())) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + headline);
    }
}
