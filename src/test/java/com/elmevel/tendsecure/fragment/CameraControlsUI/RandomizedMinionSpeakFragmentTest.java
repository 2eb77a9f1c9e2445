/*
 * Plays a random phrase on the Backyard camera (cam-1002), which is set online first, and checks
 * its status.audioPlayer record on the test server to see that a track was started. The first test
 * presses the speak button with a bare ACTION_DOWN. It then requires the track to be one of two
 * known ids and the button to be enabled again with its ready colour. Both the ready and playing
 * colours must keep a contrast of at least 3 against the button's panel. The second test pushes a
 * device-info message reporting firmware 1.1.0 before opening the controls, so the app's version
 * check must accept the shorter version string.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.openControls;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;
import com.renriza.mobilesdk.DevicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Play a minion phrase on a StuartCam. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class RandomizedMinionSpeakFragmentTest {

    @Test
    public void aPressPlaysARandomMinionPhrase() throws Exception {
        TestTendApplication.server.setCameraOnline("cam-1002", true);
        Activity controls = openControls(loginAsDemo(), "Backyard");
        View screen = controls.getWindow().getDecorView();
        tap(screen, R.id.random_minion_icon);

        TextView speak = screen.findViewById(R.id.camera_controls_toggle_icon);
        // Colour before the press, compared later with the colour once playback has ended.
        int ready = speak.getCurrentTextColor();
        long now = SystemClock.uptimeMillis();
        // No ACTION_UP follows, so the phrase must start on the down event alone.
        speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Read straight after the press, this is the colour while a phrase plays.
        int playing = speak.getCurrentTextColor();

        // player returns null while the device status has no audioPlayer member, so this waits for
        // the play request to reach the server.
        waitFor(() -> player() != null);
        assertTrue(Arrays.asList("minion-bello", "minion-banana").contains(player().get("trackId").getAsString()));
        // Being enabled again marks the point after which the ready colour must be back.
        waitFor(speak::isEnabled);
        // the button shows on its panel while a phrase plays and after, and the two look apart
        assertEquals(ready, speak.getCurrentTextColor());
        assertTrue(Screens.contrast(ready, speak) >= 3);
        assertTrue(Screens.contrast(playing, speak) >= 3);
        assertNotEquals(ready, playing);
    }

    @Test
    public void aNewerFirmwareWithAShorterVersionPlaysToo() throws Exception {
        TestTendApplication.server.setCameraOnline("cam-1002", true);
        Activity main = loginAsDemo();
        // the camera reports that it now runs firmware 1.1.0, newer than the 1.00.08 that the phrases need
        TestTendApplication.server.push("demo", "demo:stuart1002", "device-info", "{\"hw\":{\"fwVersion\":\"1.1.0\"}}");
        // The controls are opened only once DevicesManager holds the new version, so the panel's
        // check sees 1.1.0 and not the old value.
        waitFor(() -> "1.1.0".equals(DevicesManager.getInstance().getDeviceById("cam-1002").getHardware().getFirmwareVersion()));
        View screen = openControls(main, "Backyard").getWindow().getDecorView();
        tap(screen, R.id.random_minion_icon);

        long now = SystemClock.uptimeMillis();
        screen.findViewById(R.id.camera_controls_toggle_icon).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Any audioPlayer record is enough here; which track was chosen is not checked.
        waitFor(() -> player() != null);
    }

    /**
     * Reads cam-1002's status.audioPlayer afresh on each call; Gson's getAsJsonObject gives null
     * for an absent member, and the waits rely on that.
     */
    private static JsonObject player() {
        return TestTendApplication.server.getStore().device("cam-1002").getAsJsonObject("status").getAsJsonObject("audioPlayer");
    }
}
