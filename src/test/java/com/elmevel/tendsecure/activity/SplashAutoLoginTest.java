package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.events.DeviceListRetrievedEvent;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.renriza.mobilesdk.RenrizaAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 1: with "remember me" and a saved account, the start logs in by itself and shows the camera list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class SplashAutoLoginTest {
    private final List<Boolean> deviceLists = new ArrayList<>();

    @Subscribe
    public void onEvent(DeviceListRetrievedEvent event) {
        deviceLists.add(event.isSuccessful());
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void logsInByItselfAndShowsTheCameras() throws Exception {
        EventBus.getDefault().register(this);
        SharedPrefsHelper.setRememberMe(RuntimeEnvironment.getApplication(), true);
        RenrizaAccountManager.getInstance().saveAccount("demo", "demo1234");

        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        View pager = main.findViewById(R.id.frag_live_view_pager);
        waitFor(() -> pager.findViewWithTag("myview0") != null);
        assertEquals("Living Room", text(pager.findViewWithTag("myview0"), R.id.camera_display_name));
        // the camera list hears of the retrieved device list
        waitFor(() -> deviceLists.contains(true));
    }
}
