package com.elmevel.tendsecure;

import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmevel.tendsecure.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The decoder benchmark runs at the first start and its result is saved; later starts reuse it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TendApplicationTest.FirstStart.class)
public class TendApplicationTest {

    /** The app on its very first start: no benchmark result is saved yet when it reads it. */
    public static class FirstStart extends TestTendApplication {
        private boolean started;

        @Override
        public void initFPSSettings() {
            if (!started) {
                started = true;
                SharedPrefsHelper.setFps720p(this, 0);
                SharedPrefsHelper.setFpsVGA(this, 0);
            }
            super.initFPSSettings();
        }
    }

    @Test
    public void benchmarksOnTheFirstStartOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> !benchmarkRunning());
        int fps720p = SharedPrefsHelper.getFps720p(app), fpsVga = SharedPrefsHelper.getFpsVGA(app);

        ((TendApplication) app).initFPSSettings();                       // a later start
        if (fps720p > 0 && fpsVga > 0) {                                 // measured: the result is reused
            assertFalse(benchmarkRunning());
            assertEquals(fps720p, SharedPrefsHelper.getFps720p(app));
            assertEquals(fpsVga, SharedPrefsHelper.getFpsVGA(app));
        } else {                                                         // too slow to measure (0): measured again
            assertTrue(benchmarkRunning());
        }
    }

    private static boolean benchmarkRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("CheckVideoDecodePfmcThread")) return true;
        return false;
    }
}
