package com.elmevel.tendsecure;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.activity.SplashActivity;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.renriza.mobilesdk.DevicesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import cloud.CloudServer;

/** Drives the app's screens as a person would, for the job tests. */
public final class Screens {
    /** The lifecycle driver of each screen opened here. */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new WeakHashMap<>();

    private Screens() {
    }

    /**
     * Starts the app from its launcher after onboarding was seen; returns the screen it opens
     * (after its automatic login, if it makes one).
     */
    public static Activity launch() throws Exception {
        SharedPrefsHelper.setFirstUseFlag(RuntimeEnvironment.getApplication(), false);
        return awaitNext(open(SplashActivity.class, null));
    }

    /** Starts the app and logs in as the stand-in's demo user on the login page; returns the main screen. */
    public static Activity loginAsDemo() throws Exception {
        Activity account = launch();
        View page = account.findViewById(R.id.activity_account_view_pager);
        type(page, R.id.login_username_edit, CloudServer.SEED_USER);
        type(page, R.id.login_password_edit, CloudServer.SEED_PASSWORD);
        tap(page, R.id.continue_button);
        // The login asks for the device list and opens the main screen at once, which reads the list as it
        // starts; Robolectric builds that screen at once, so let demo's three cameras arrive first.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null && DevicesManager.getInstance() != null
                && DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.ALL, false).size() >= 3);
        return next(account);
    }

    /** Shows the main screen's "More" tab; returns its settings row with the given label. */
    public static View settingsRow(Activity main, String label) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        ListView list = main.findViewById(R.id.app_settings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(text(list.getChildAt(i), R.id.account_settings_item_text))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no setting " + label);
    }

    /** Taps the main screen's setting with the given label. */
    public static void tapSetting(Activity main, String label) {
        View row = settingsRow(main, label);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    /**
     * The screen that the given one opened, brought up to the resumed state. A screen that
     * finished itself is paused before it and stopped and destroyed after it, as Android does.
     */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        ActivityController<? extends Activity> finished = from.isFinishing() ? screens.remove(from) : null;
        if (finished != null)
            finished.pause();
        Activity to = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        if (finished != null)
            finished.stop().destroy();
        return to;
    }

    /** The user leaves the app with the Home button: the screen is paused and stopped. */
    public static void home(Activity screen) {
        screens.get(screen).pause().stop();
        idle();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits up to 15 s for the next screen that the given one opens. */
    public static Activity awaitNext(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, 15 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
