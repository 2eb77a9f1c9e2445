/*
 * Opens the controls of the Living Room camera, selects the light panel and checks each change in
 * the test server's record for cam-1001. The toggle must set the first light's program to on, with
 * switchState program, and later back to off. The icon's text colour must follow, white when on
 * and grey when off. The seek bar starts at 40 and is slid to 75. light reads the first
 * settings.lightList entry afresh on each call, so every wait sees the latest server state.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.openControls;
import static com.elmevel.tendsecure.Screens.slide;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Turn the night light on or off; set its intensity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class NightLightFragmentTest {

    @Test
    public void turnsTheLightOnAndOffAndSetsItsIntensity() throws Exception {
        Activity controls = openControls(loginAsDemo(), "Living Room");
        View screen = controls.getWindow().getDecorView();
        TextView lightIcon = screen.findViewById(R.id.brightness_icon);
        // The brightness icon selects the light panel, so the shared toggle and seek bar ids used
        // below act on the light.
        tap(screen, R.id.brightness_icon);

        tap(screen, R.id.camera_controls_toggle_icon);
        waitFor(() -> "on".equals(light().get("program").getAsString()));
        assertEquals("program", light().get("switchState").getAsString());
        assertEquals(ContextCompat.getColor(controls, R.color.tend_white), lightIcon.getCurrentTextColor());

        SeekBar intensity = screen.findViewById(R.id.camera_controls_seek_bar);
        // 40 is the starting intensity, shown before any slide.
        assertEquals(40, intensity.getProgress());
        slide(intensity, 75);
        waitFor(() -> light().get("intensity").getAsInt() == 75);

        tap(screen, R.id.camera_controls_toggle_icon);
        waitFor(() -> "off".equals(light().get("program").getAsString()));
        // Turning the light off must also return the icon to grey.
        assertEquals(ContextCompat.getColor(controls, R.color.tend_grey), lightIcon.getCurrentTextColor());
    }

    /**
     * Returns only the first lightList entry, so only one light per device is covered.
     */
    private static JsonObject light() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings")
                .getAsJsonArray("lightList").get(0).getAsJsonObject();
    }
}
