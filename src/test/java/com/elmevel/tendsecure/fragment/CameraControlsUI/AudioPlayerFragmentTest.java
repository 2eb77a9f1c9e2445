/*
 * Opens the demo account's live view, turns the speaker on and checks that what the app writes to
 * AudioTrack is the camera's tone. A Robolectric audio data listener collects each written buffer,
 * decoded as little-endian 16-bit PCM, together with the track it went to. The app writes a new
 * period only after the last one has played, so each round of the await loop fakes that native
 * position event on the latest track. The first non-silent buffer must peak near
 * Camera.TONE_AMPLITUDE and repeat every 8 samples.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.await;
import static com.elmevel.tendsecure.Screens.openLiveView;
import static com.elmevel.tendsecure.Screens.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.AudioTrack;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.Camera;

/** Listen to a camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class AudioPlayerFragmentTest {

    /** The player is process-wide: each test starts, and leaves it, without a stream. */
    @Before
    @After
    public void stopPlayer() {
        Screens.stopPlayer();
    }

    @Test
    public void playsTheCamerasSound() throws Exception {
        // Copy-on-write lists, because the listener may add from the audio thread while the await
        // loop reads them.
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        List<short[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            // Two bytes per sample, so a 320-byte buffer gives 160 shorts; an odd trailing byte
            // would be dropped.
            short[] pcm = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            played.add(pcm);
        });

        Activity controls = openLiveView(Screens.loginAsDemo());
        tap(controls.getWindow().getDecorView(), R.id.speaker_icon);
        tap(controls.findViewById(R.id.camera_controls_fragment_container), R.id.camera_controls_toggle_icon);

        // the speaker plays a period whenever it has played the last one: the 1 kHz tone the camera sends
        await(() -> {
            // No period event can be faked until some track has received its first write.
            if (!tracks.isEmpty())
                playedPeriod(tracks.get(tracks.size() - 1));
            return played.stream().anyMatch(pcm -> peak(pcm) > 0);
        });
        // Leading silent buffers, whose peak is 0, are skipped.
        short[] sound = played.stream().filter(pcm -> peak(pcm) > 0).findFirst().get();
        // The tolerance is a twentieth of the amplitude, so the peak must be within 5% of it.
        assertEquals(Camera.TONE_AMPLITUDE, peak(sound), Camera.TONE_AMPLITUDE / 20);
        // Starts at 8, so each sample is compared with the one a full period earlier.
        for (int i = 8; i < sound.length; i++)
            assertEquals("1 kHz at 8 kHz repeats every 8 samples", sound[i - 8], sound[i]);
    }

    /** What the audio hardware reports when a notification period has played (AudioTrack's native callback). */
    private static void playedPeriod(AudioTrack track) {
        // The event code is read from AudioTrack itself instead of being hard-coded.
        int newPosition = ReflectionHelpers.getStaticField(AudioTrack.class, "NATIVE_EVENT_NEW_POS");
        // postEventFromNative takes a weak reference to the track, the event code, two ints and an
        // object; the last three are passed as zeros and null.
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, newPosition),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }

    /**
     * Largest absolute sample, where 0 means the buffer is silent; each short is widened to int
     * before Math.abs, so -32768 gives 32768.
     */
    private static int peak(short[] pcm) {
        int max = 0;
        for (short s : pcm)
            max = Math.max(max, Math.abs(s));
        return max;
    }
}
