package com.elmevel.tendsecure.fragment.AuthenticationUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.events.DeviceListRetrievedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 2: log in with username and password; a bad password is refused with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class LoginFragmentTest {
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
    public void logsInAndRefusesABadPassword() throws Exception {
        EventBus.getDefault().register(this);
        Activity account = launch();
        View screen = account.findViewById(R.id.activity_account_view_pager);

        type(screen, R.id.login_username_edit, "demo");
        type(screen, R.id.login_password_edit, "wrong-password");
        tap(screen, R.id.continue_button);
        String refused = account.getString(R.string.error_login_invalid_credential);
        waitFor(() -> refused.equals(text(screen, R.id.login_validation_text)));

        type(screen, R.id.login_password_edit, "demo1234");
        tap(screen, R.id.continue_button);
        assertEquals(MainActivity.class, awaitNext(account).getClass());
        // the camera list hears of the retrieved device list
        waitFor(() -> deviceLists.contains(true));
    }
}
