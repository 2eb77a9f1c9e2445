/*
 * Checks how push registration follows the server chosen on the account screen. With advanced mode
 * on, chooseServer types an address into the server dialog. baiduStates reads the enabled state of
 * five Baidu push components from the package manager; it flips to enabled for the ".cn" server
 * and back to default for the test server. After sign-in on the test server, the app starts
 * RegistrationIntentService, which is run by hand and must send the FCM token to the server store
 * and keep it in shared preferences. The second test signs in with the ".cn" server set and
 * expects Baidu's channel id as the push token, and no FCM registration.
 */
package com.elmevel.tendsecure.receiver.fcm;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.enableAdvancedMode;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.logIn;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.android.pushservice.CommandService;
import com.baidu.android.pushservice.PushService;
import com.baidu.android.pushservice.PushServiceReceiver;
import com.baidu.android.pushservice.RegistrationReceiver;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.receiver.baidu.BaiduPushMessageReceiver;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Register for push - the FCM token goes to the server; Baidu push is on for ".cn" servers only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class RegistrationIntentServiceTest {

    @Test
    public void sendsTheTokenAndUsesBaiduOnlyForChineseServers() throws Exception {
        enableAdvancedMode();   // shows the server button
        Activity account = launch();
        View login = account.findViewById(R.id.activity_account_view_pager);
        // Comparing the string form checks that all five states are 0,
        // COMPONENT_ENABLED_STATE_DEFAULT, so each component keeps the enabled value its manifest
        // declares.
        assertEquals("[0, 0, 0, 0, 0]", baiduStates(account).toString());   // DEFAULT: off as declared

        chooseServer(account, "mobileserver.renriza.com.cn");
        int on = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // Picking the ".cn" server enables all five components together, so the list must equal
        // five copies of ENABLED.
        assertEquals(Collections.nCopies(5, on), baiduStates(account));
        chooseServer(account, TestTendApplication.server.getUrl());
        // Switching back resets the components to default (0) rather than disabling them (2).
        assertEquals("[0, 0, 0, 0, 0]", baiduStates(account).toString());

        logIn(login, "demo", "demo1234");
        awaitNext(account);
        // getNextStartedService takes the oldest service intent the application started, which
        // must be the registration service.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the captured intent is handed to
        // a built RegistrationIntentService.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        // The token is read for the same sender id, so it can be compared with what the service
        // sent.
        String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", null);
        waitFor(() -> !TestTendApplication.server.getStore().pushTokens("demo").isEmpty());
        // Exactly one token, equal to this one, must be stored for the demo user.
        assertEquals(Collections.singletonList(token), TestTendApplication.server.getStore().pushTokens("demo"));
        assertEquals(token, SharedPrefsHelper.getFCMToken(account));
    }

    @Test
    public void startsBaiduPushAtLoginOnTheChineseServer() throws Exception {
        enableAdvancedMode();
        Activity account = launch();
        chooseServer(account, "mobileserver.renriza.com.cn");
        // that server can't be had: the stand-in answers the sign-in, and the app is on the Chinese server when it succeeds
        SharedPrefsHelper.setTendServer(account, TestTendApplication.server.getUrl());
        logIn(account.findViewById(R.id.activity_account_view_pager), "demo", "demo1234");
        SharedPrefsHelper.setTendServer(account, "mobileserver.renriza.com.cn");
        awaitNext(account);

        waitFor(() -> !TestTendApplication.server.getStore().pushTokens("demo").isEmpty());
        String channelId = SharedPrefsHelper.getFCMToken(account);   // Baidu's bind answer, kept as the push token
        assertEquals(Collections.singletonList(channelId), TestTendApplication.server.getStore().pushTokens("demo"));
        // Null means no service start was recorded at all, so the FCM registration service was
        // never started on this server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());   // no FCM registration
    }

    private static void chooseServer(Activity account, String server) {
        tap(account.findViewById(R.id.activity_account_view_pager), R.id.server_button);
        // The dialog is found by its fragment tag, so if that tag changed, findFragmentByTag would
        // return null and getView would throw here.
        View dialog = ((FragmentActivity) account).getSupportFragmentManager().findFragmentByTag("serverDialogFragment").getView();
        type(dialog, R.id.server_edit, server);
        tap(dialog, R.id.server_done_btn);
    }

    private static List<Integer> baiduStates(Activity activity) {
        List<Integer> states = new ArrayList<>();
        // The order of these classes fixes the order of the states, and the checks above expect
        // exactly five entries.
        for (Class<?> c : new Class<?>[]{BaiduPushMessageReceiver.class, PushServiceReceiver.class,
                RegistrationReceiver.class, PushService.class, CommandService.class})
            states.add(activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, c)));
        return states;
    }
}
