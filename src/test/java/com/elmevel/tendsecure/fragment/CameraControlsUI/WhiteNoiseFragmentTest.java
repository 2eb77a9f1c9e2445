/*
 * Drives the white-noise controls of the seeded camera through the app's screens and checks each
 * action by reading the test server's stored speaker settings. The one test plays the first track,
 * moves the volume and then stops playback, in that order, because the same toggle icon switches
 * between play and stop.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.openControls;
import static com.elmevel.tendsecure.Screens.slide;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play white noise or a lullaby; set the speaker volume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class WhiteNoiseFragmentTest {

    @Test
    public void playsTheFirstTrackStopsItAndSetsTheVolume() throws Exception {
        Activity controls = openControls(loginAsDemo(), "Living Room");
        View screen = controls.getWindow().getDecorView();
        tap(screen, R.id.music_icon);
        // Tapping the music icon must switch the shared controls panel to white noise before its
        // toggle and seek bar act on the speaker.
        assertEquals(controls.getString(R.string.white_noise), text(screen, R.id.camera_controls_title));

        tap(screen, R.id.camera_controls_toggle_icon);
        waitFor(() -> "play".equals(speaker().get("playbackStatus").getAsString()));
        assertEquals("noise-white", speaker().get("playbackTrack").getAsString());

        SeekBar volume = screen.findViewById(R.id.camera_controls_seek_bar);
        // The bar starts at the seeded volume of 60, so sliding it to 25 is a real change that the
        // server must record.
        assertEquals(60, volume.getProgress());
        slide(volume, 25);
        waitFor(() -> speaker().get("vol").getAsInt() == 25);

        tap(screen, R.id.camera_controls_toggle_icon);
        waitFor(() -> "stop".equals(speaker().get("playbackStatus").getAsString()));
    }

    /**
     * Reads the store anew on each call, so the waiting conditions see every later write.
     */
    private static JsonObject speaker() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings").getAsJsonObject("spk");
    }
}
