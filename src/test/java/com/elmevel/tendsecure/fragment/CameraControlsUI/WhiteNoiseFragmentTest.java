package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 12: play white noise or a lullaby; set the speaker volume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class WhiteNoiseFragmentTest {

    @Test
    public void playsTheFirstTrackStopsItAndSetsTheVolume() throws Exception {
        Activity controls = openControls(loginAsDemo(), "Living Room");
        View screen = controls.getWindow().getDecorView();
        tap(screen, R.id.music_icon);
        assertEquals(controls.getString(R.string.white_noise), text(screen, R.id.camera_controls_title));

        tap(screen, R.id.camera_controls_toggle_icon);
        waitFor(() -> "play".equals(speaker().get("playbackStatus").getAsString()));
        assertEquals("noise-white", speaker().get("playbackTrack").getAsString());

        SeekBar volume = screen.findViewById(R.id.camera_controls_seek_bar);
        assertEquals(60, volume.getProgress());
        slide(volume, 25);
        waitFor(() -> speaker().get("vol").getAsInt() == 25);

        tap(screen, R.id.camera_controls_toggle_icon);
        waitFor(() -> "stop".equals(speaker().get("playbackStatus").getAsString()));
    }

    private static JsonObject speaker() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings").getAsJsonObject("spk");
    }

    /** Opens the camera controls from the camera list once the named camera is the one shown. */
    static Activity openControls(Activity main, String cameraName) throws Exception {
        ViewPager pager = main.findViewById(R.id.frag_live_view_pager);
        waitFor(() -> {
            View page = pager.findViewWithTag("myview" + pager.getCurrentItem());
            return page != null && cameraName.equals(text(page, R.id.camera_display_name));
        });
        tap(main.getWindow().getDecorView(), R.id.camera_full_view_layout);
        return next(main);
    }

    /** Drags a seek bar to the value and lets go, as a finger would. */
    static void slide(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        idle();
    }
}
