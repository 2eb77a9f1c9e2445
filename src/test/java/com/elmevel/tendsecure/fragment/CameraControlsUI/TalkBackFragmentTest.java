package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.await;
import static com.elmevel.tendsecure.Screens.openLiveView;
import static com.elmevel.tendsecure.Screens.tap;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

import cloud.Camera;

/** Talk back to a camera, with the minion voice effect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class TalkBackFragmentTest {

    private static final int VOICE_HZ = 500;

    /** The player is process-wide: each test starts, and leaves it, without a stream. */
    @Before
    @After
    public void stopPlayer() {
        Screens.stopPlayer();
    }

    @Test
    public void talksInTheMinionVoice() throws Exception {
        hearTheTone();

        Activity controls = openLiveView(Screens.loginAsDemo());
        tap(controls.getWindow().getDecorView(), R.id.microphone_icon);
        View talkback = controls.findViewById(R.id.camera_controls_fragment_container);
        tap(talkback.findViewById(R.id.effect_switch), R.id.right_pos_icon);
        assertEquals(controls.getString(R.string.minions_voice), Screens.text(talkback, R.id.effect_text_indicator));

        Camera camera = TestTendApplication.server.camera("cam-1001");
        TextView button = talkback.findViewById(R.id.talkback_icon);
        int idle = button.getCurrentTextColor();
        press(button, MotionEvent.ACTION_DOWN);
        int talking = button.getCurrentTextColor();
        await(() -> camera.heard().length >= 8000);   // a second of speech reached the camera
        press(button, MotionEvent.ACTION_UP);
        // the button shows on its panel while talking and after, and the two look apart
        assertEquals(idle, button.getCurrentTextColor());
        assertTrue(Screens.contrast(idle, button) >= 3);
        assertTrue(Screens.contrast(talking, button) >= 3);
        assertNotEquals(idle, talking);

        // the minion voice is the speaker's pitched up by 1.7: the camera hears 850 Hz, not 500 Hz
        short[] heard = camera.heard();
        short[] last = Arrays.copyOfRange(heard, heard.length - 4000, heard.length);
        int crossings = 0;
        for (int i = 1; i < last.length; i++)
            if ((last[i - 1] < 0) != (last[i] < 0))
                crossings++;
        assertEquals(850, crossings, 60);   // two crossings a cycle, half a second
    }

    @Test
    public void talksBackAfterTheScreenWasCoveredForAMoment() throws Exception {
        hearTheTone();
        Activity controls = openLiveView(Screens.loginAsDemo());
        tap(controls.getWindow().getDecorView(), R.id.microphone_icon);
        Screens.coverBriefly(controls);   // the talk-back panel's audio stops and starts again

        Camera camera = TestTendApplication.server.camera("cam-1001");
        TextView button = controls.findViewById(R.id.camera_controls_fragment_container).findViewById(R.id.talkback_icon);
        press(button, MotionEvent.ACTION_DOWN);
        await(() -> camera.heard().length >= 4000);   // half a second of speech reached the camera
        press(button, MotionEvent.ACTION_UP);
    }

    /** The microphone hears a 500 Hz tone, in real time. */
    private static void hearTheTone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, sample++)
                    buffer[offset + i] = (short) Math.round(8000 * Math.sin(2 * Math.PI * VOICE_HZ * sample / 8000.0));
                return size;
            }
        });
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        Screens.idle();
    }
}
