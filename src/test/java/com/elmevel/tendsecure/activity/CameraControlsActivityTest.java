package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.await;
import static com.elmevel.tendsecure.Screens.comeBack;
import static com.elmevel.tendsecure.Screens.home;
import static com.elmevel.tendsecure.Screens.openControls;
import static com.elmevel.tendsecure.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elmevel.tendsecure.GlEs2Phone;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.util.DigitalPTZUtil;
import com.elmevel.tendsecure.view.VideoPlayerGLSurface;
import com.google.gson.JsonObject;
import com.renriza.im.MyGLRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

import cloud.Camera;

/** Watch a camera live, with digital zoom and pan, camera-side pan, and the two-view (ROI) toggle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class, shadows = GlEs2Phone.class)
public class CameraControlsActivityTest {

    /** The player is process-wide: each test starts, and leaves it, without a stream. */
    @Before
    @After
    public void stopPlayer() {
        DigitalPTZUtil.resetPTZ();
        Screens.stopPlayer();
    }

    @Test
    public void watchesLiveZoomsPansAndSwitchesView() throws Exception {
        // the user opens the controls from the camera list without pressing play there first
        Activity controls = openControls(Screens.loginAsDemo(), "Living Room");
        VideoPlayerGLSurface surface = controls.findViewById(R.id.glSurfaceView);
        await(() -> counter(surface) > 0);
        assertEquals(1280, (int) ReflectionHelpers.getField(surface.getGLRenderer(), "frameWidth"));   // resList[0]
        assertEquals(720, (int) ReflectionHelpers.getField(surface.getGLRenderer(), "frameHeight"));
        assertColour(surface, 41, 240, 110);   // the camera's full view: blue
        int seen = counter(surface);
        await(() -> counter(surface) > seen);    // live: the camera's counter runs on

        // digital zoom (spread two fingers), then pan (drag left); the renderer's next draw applies both
        long t = SystemClock.uptimeMillis();
        touch(surface, t, 0, MotionEvent.ACTION_DOWN, 300, 300);
        touch(surface, t, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 400, 300);
        for (int i = 1; i <= 5; i++)
            touch(surface, t, 10 + 20 * i, MotionEvent.ACTION_MOVE, 300 - 20 * i, 300, 400 + 20 * i, 300);
        touch(surface, t, 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 500, 300);
        touch(surface, t, 150, MotionEvent.ACTION_UP, 200, 300);
        surface.transctPTZ();
        float[] zoomed = MyGLRenderer.getCoordVertices().clone();
        assertTrue("zoomed in", zoomed[0] > 0.1f && zoomed[2] < 0.9f);
        t = SystemClock.uptimeMillis() + 1000;
        touch(surface, t, 0, MotionEvent.ACTION_DOWN, 200, 300);
        touch(surface, t, 500, MotionEvent.ACTION_MOVE, 150, 300);
        touch(surface, t, 1000, MotionEvent.ACTION_UP, 150, 300);
        surface.transctPTZ();
        assertTrue("panned right", MyGLRenderer.getCoordVertices()[0] > zoomed[0]);

        // the region-of-interest view: the camera turns to cam 2 and shows it
        View toggle = controls.findViewById(R.id.camera_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        tap(toggle, R.id.right_pos_icon);
        await(() -> viewState().get("cam").getAsInt() == 2);
        await(() -> Math.abs(luma(surface) - 145) < 12);   // the camera's ROI view: green

        // camera-side pan: a fling to the left pans the camera right
        t = SystemClock.uptimeMillis() + 2000;
        touch(surface, t, 0, MotionEvent.ACTION_DOWN, 250, 200);
        touch(surface, t, 20, MotionEvent.ACTION_MOVE, 150, 200);
        touch(surface, t, 40, MotionEvent.ACTION_UP, 50, 200);
        await(() -> viewState().getAsJsonArray("camStateList").get(1).getAsJsonObject().get("p").getAsDouble() == 10);
    }

    @Test
    public void keepsTheOpenPanelAfterHomeAndBack() throws Exception {
        Activity controls = openControls(Screens.loginAsDemo(), "Living Room");
        View panel = controls.findViewById(R.id.camera_controls_fragment_container);
        tap(controls.getWindow().getDecorView(), R.id.microphone_icon);
        assertNotNull(panel.findViewById(R.id.talkback_icon));

        home(controls);
        comeBack(controls);
        assertNotNull("the talk-back panel is still open", panel.findViewById(R.id.talkback_icon));
    }

    private static JsonObject viewState() {
        return TestTendApplication.server.getStore().device("cam-1001").getAsJsonObject("settings")
                .getAsJsonObject("cam").getAsJsonObject("viewState");
    }

    /** The frame the renderer holds for its next draw, as its three planes. */
    private static ByteBuffer plane(VideoPlayerGLSurface surface, String name) {
        ByteBuffer b = ReflectionHelpers.getField(surface.getGLRenderer(), name);
        return b == null ? null : b.duplicate();
    }

    /** The running counter the camera draws along the top edge (0 before the first frame). */
    private static int counter(VideoPlayerGLSurface surface) {
        ByteBuffer y = plane(surface, "yPlane");
        if (y == null)
            return 0;
        int n = 0;
        for (int b = 0; b < Camera.COUNTER_BITS; b++)
            n = (n << 1) | ((y.get(Camera.BLOCK / 2 * 1280 + b * Camera.BLOCK + Camera.BLOCK / 2) & 0xFF) > 128 ? 1 : 0);
        return n;
    }

    private static int luma(VideoPlayerGLSurface surface) {
        return plane(surface, "yPlane").get(360 * 1280 + 640) & 0xFF;
    }

    private static void assertColour(VideoPlayerGLSurface surface, int y, int u, int v) {
        assertEquals(y, luma(surface), 12);
        assertEquals(u, plane(surface, "uPlane").get(180 * 640 + 320) & 0xFF, 12);
        assertEquals(v, plane(surface, "vPlane").get(180 * 640 + 320) & 0xFF, 12);
    }

    /** One touch event of a gesture that began at down, after ms, with one or two fingers at the x,y pairs. */
    private static void touch(View view, long down, long ms, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent e = MotionEvent.obtain(down, down + ms, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(e);
        e.recycle();
    }
}
