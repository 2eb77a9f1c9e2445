package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.autoLoginAsDemo;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens.DeviceListsHeard;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With "remember me" and a saved account, the start logs in by itself and shows the camera list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class SplashAutoLoginTest {
    @Rule
    public final DeviceListsHeard deviceLists = new DeviceListsHeard();

    @Test
    public void logsInByItselfAndShowsTheCameras() throws Exception {
        Activity main = autoLoginAsDemo();
        assertEquals(MainActivity.class, main.getClass());
        View pager = main.findViewById(R.id.frag_live_view_pager);
        waitFor(() -> pager.findViewWithTag("myview0") != null);
        assertEquals("Living Room", text(pager.findViewWithTag("myview0"), R.id.camera_display_name));
        // the camera list hears of the retrieved device list
        waitFor(deviceLists::anySucceeded);
    }
}
