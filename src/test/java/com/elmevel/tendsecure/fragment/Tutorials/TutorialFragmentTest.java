/*
 * Checks that the first-run tutorial on the main screen and the help overlays on the
 * camera-controls screen each appear and then stay gone. A @Before step clears TutorialFragment's
 * static fragmentBeingShown flag by reflection, so each test starts with no tutorial counted as on
 * screen. The test dismisses the main tutorial with a touch, opens the full camera view and pages
 * through the controls' overlay. It then checks that the talk-back help dialog appears on the
 * first microphone tap only. Dialogs are found through the support fragment manager under the tags
 * "TutorialFragment" and "dialog".
 */
package com.elmevel.tendsecure.fragment.Tutorials;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.model.OverlayFeaturesEnum;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** Tutorials and help overlays, each shown once. */
@RunWith(RobolectricTestRunner.class)
// a phone tall enough to show the last quick-settings row (subscription upgrade), where the premium tutorial points
@Config(application = TestTendApplication.class, qualifiers = "w412dp-h915dp")
public class TutorialFragmentTest {

    @Before
    public void noTutorialLeftOnScreen() throws Exception {
        // earlier tests in this JVM never destroy their screens, so a tutorial they showed still counts as shown
        Field shown = TutorialFragment.class.getDeclaredField("fragmentBeingShown");
        shown.setAccessible(true);
        // setBoolean takes a null target because the field is static; if the field were renamed,
        // getDeclaredField would throw NoSuchFieldException and every test would fail in setup.
        shown.setBoolean(null, false);
    }

    @Test
    public void premiumTutorialAndTalkbackHelpAreShownOnce() throws Exception {
        FragmentActivity main = (FragmentActivity) loginAsDemo();
        // Both checks are needed because a fragment can be added before its view is created, and
        // getView returns null until then.
        waitFor(() -> tutorial(main) != null && tutorial(main).getView() != null);
        View tip = tutorial(main).getView();
        assertNotNull(tip.findViewById(R.id.tooltip_view));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10), with no ACTION_UP, is sent, and idle then runs the
        // queued main-looper work, so the fragment is gone before the assertion.
        tip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        assertNull(tutorial(main));

        ViewPager pager = main.findViewById(R.id.frag_live_view_pager);
        waitFor(() -> "Living Room".equals(text(pager.findViewWithTag("myview0"), R.id.camera_display_name)));
        // Loading the camera pages must not bring the dismissed tutorial back.
        assertNull(tutorial(main));
        tap(main.getWindow().getDecorView(), R.id.camera_full_view_layout);
        // next returns the activity that the tap on the full camera view started from main.
        FragmentActivity controls = (FragmentActivity) next(main);
        // the controls' overlay shows on their first opening, one page a feature
        DialogFragment overlay = (DialogFragment) controls.getSupportFragmentManager().findFragmentByTag("dialog");
        // The overlay's arguments must hold 1 under "mainTutorial".
        assertEquals(1, overlay.getArguments().getInt("mainTutorial"));
        // The number of taps follows the size of OverlayFeaturesEnum, so the loop still walks
        // every page if values are added to it.
        for (int page = 0; page < OverlayFeaturesEnum.values().length; page++)
            tap(overlay.getDialog().getWindow().getDecorView(), R.id.onboard_overlay_help_button);
        // Advancing the main looper by 1100 ms lets delayed work posted when the last page closes
        // run before the dialog is looked up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(controls.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The overlay is also recorded as shown in shared preferences, which is what keeps it from
        // appearing on later openings.
        assertTrue(SharedPrefsHelper.getOverlayHelpShownStatus(controls));

        tap(controls.getWindow().getDecorView(), R.id.microphone_icon);
        DialogFragment help = (DialogFragment) controls.getSupportFragmentManager().findFragmentByTag("dialog");
        tap(help.getDialog().getWindow().getDecorView(), R.id.onboard_overlay_help_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(controls.getSupportFragmentManager().findFragmentByTag("dialog"));

        tap(controls.getWindow().getDecorView(), R.id.microphone_icon);   // closes the talk back panel
        // Opening the talk-back panel a second time must not show the help dialog again.
        tap(controls.getWindow().getDecorView(), R.id.microphone_icon);
        assertNull(controls.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    private static Fragment tutorial(FragmentActivity activity) {
        // Returns null when no fragment is attached under this tag, and the assertNull checks
        // above depend on that.
        return activity.getSupportFragmentManager().findFragmentByTag("TutorialFragment");
    }
}
