package com.elmevel.tendsecure;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevel.tendsecure.activity.SplashActivity;
import com.elmevel.tendsecure.events.DeviceListRetrievedEvent;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.RenrizaAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import cloud.CloudServer;

/** Drives the app's screens as a person would, for the screen tests. */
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

    /** Starts the app with "remember me" on and demo's account saved; returns the screen it opens. */
    public static Activity autoLoginAsDemo() throws Exception {
        SharedPrefsHelper.setRememberMe(RuntimeEnvironment.getApplication(), true);
        RenrizaAccountManager.getInstance().saveAccount(CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);
        return launch();
    }

    /** Switches advanced mode on, as the hidden hold on the login button does. */
    public static void enableAdvancedMode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("advanced_mode", true).commit();
    }

    /** Types the username and password into the login page and taps Continue. */
    public static void logIn(View page, String username, String password) {
        type(page, R.id.login_username_edit, username);
        type(page, R.id.login_password_edit, password);
        tap(page, R.id.continue_button);
    }

    /** Starts the app and logs in as the stand-in's demo user on the login page; returns the main screen. */
    public static Activity loginAsDemo() throws Exception {
        Activity account = launch();
        logIn(account.findViewById(R.id.activity_account_view_pager), CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);
        // The login asks for the device list and opens the main screen at once, which reads the list as it
        // starts; Robolectric builds that screen at once, so let demo's three cameras arrive first.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null && DevicesManager.getInstance() != null
                && DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.ALL, false).size() >= 3);
        return next(account);
    }

    /** Selects the main screen's tab at the index (2: "More"). */
    public static void selectTab(Activity main, int index) {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(index).select();
        idle();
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

    /** Taps the main screen's quick-settings row with the title once it is listed. */
    public static void tapQuickSetting(Activity main, String title) throws Exception {
        ListView quick = main.findViewById(R.id.common_settings_list_view);
        waitFor(() -> rowWith(quick, title) >= 0);
        int row = rowWith(quick, title);
        quick.performItemClick(quick.getAdapter().getView(row, null, quick), row, row);
    }

    /** Opens the settings of the camera on the first page of the pager once that page shows the named camera. */
    public static Activity openCameraSettings(Activity main, String cameraName) throws Exception {
        View page = main.findViewById(R.id.frag_live_view_pager).findViewWithTag("myview0");
        waitFor(() -> cameraName.equals(text(page, R.id.camera_display_name)));
        tap(page, R.id.camera_setting_view);
        return awaitNext(main);
    }

    /** Opens the camera controls of the camera shown. */
    public static Activity openControls(Activity main) throws Exception {
        tap(main.getWindow().getDecorView(), R.id.camera_full_view_layout);
        return next(main);
    }

    /** Opens the camera controls from the camera list once the named camera is the one shown. */
    public static Activity openControls(Activity main, String cameraName) throws Exception {
        ViewPager pager = main.findViewById(R.id.frag_live_view_pager);
        waitFor(() -> {
            View page = pager.findViewWithTag("myview" + pager.getCurrentItem());
            return page != null && cameraName.equals(text(page, R.id.camera_display_name));
        });
        return openControls(main);
    }

    /** Opens the camera controls of the camera shown and waits until its live view is up. */
    public static Activity openLiveView(Activity main) throws Exception {
        Activity controls = openControls(main);
        await(() -> TendVideoPlayerUtil.SHARED_INSTANCE.getDevice() != null);
        return controls;
    }

    /** Stops the process-wide player's stream, so that a test starts and leaves it without one. */
    public static void stopPlayer() {
        TendVideoPlayerUtil.SHARED_INSTANCE.stopVideo();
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

    /** A screen that finished itself (Back, a back arrow) goes away: it is paused, stopped and destroyed, as Android does. */
    public static void close(Activity screen) {
        assertTrue("the screen did not finish", screen.isFinishing());
        screens.remove(screen).pause().stop().destroy();
        idle();
    }

    /** The user leaves the app with the Home button: the screen is paused and stopped. */
    public static void home(Activity screen) {
        screens.get(screen).pause().stop();
        idle();
    }

    /** The user comes back to a screen left with Home: it is restarted and resumed. */
    public static void comeBack(Activity screen) {
        screens.get(screen).restart().resume();
        idle();
    }

    /** Something covers the screen for a moment (a call declined at once): it is paused and at once resumed. */
    public static void coverBriefly(Activity screen) {
        screens.get(screen).pause().resume();
        idle();
    }

    /** The phone is rotated: Android builds the screen anew from its saved state; returns the new one. */
    public static Activity rotate(Activity screen) {
        ActivityController<? extends Activity> controller = screens.remove(screen).recreate();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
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

    /** The view of the fragment of that type once it is showing (also inside pagers). */
    public static View screen(Activity activity, Class<? extends Fragment> type) throws Exception {
        Fragment[] found = new Fragment[1];
        waitFor(() -> (found[0] = find(((FragmentActivity) activity).getSupportFragmentManager(), type)) != null);
        return found[0].getView();
    }

    /** The resumed fragment of that type in the manager or in a fragment inside it, or null. */
    private static Fragment find(FragmentManager fm, Class<? extends Fragment> type) {
        for (Fragment f : fm.getFragments()) {
            Fragment inner = f == null ? null : type.isInstance(f) && f.isResumed() ? f : find(f.getChildFragmentManager(), type);
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** Sets the text of the text field with the id. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks the view with the id and lets the main looper run. */
    public static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The text that the text view with the id shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The contrast (WCAG's ratio, 1 for none to 21) of a colour drawn on the view against the
     * colours behind it there, each over those of the views that hold it.
     */
    public static double contrast(int colour, View on) {
        List<Integer> layers = new ArrayList<>();
        for (View v = on; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getBackground() instanceof ColorDrawable) layers.add(0, ((ColorDrawable) v.getBackground()).getColor());
        int behind = Color.BLACK;
        for (int layer : layers) behind = over(layer, behind);
        double a = luminance(over(colour, behind)), b = luminance(behind);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static int over(int top, int below) {
        float alpha = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * alpha + Color.red(below) * (1 - alpha)),
                Math.round(Color.green(top) * alpha + Color.green(below) * (1 - alpha)),
                Math.round(Color.blue(top) * alpha + Color.blue(below) * (1 - alpha)));
    }

    private static double luminance(int colour) {
        double l = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** Whether the view, or one inside it, is a text view that shows the text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The shown row of the list that shows the text, or null. */
    public static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    /** The position of the list row that shows the text (drawn by the adapter), or -1. */
    public static int rowWith(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        return -1;
    }

    /** Taps the shown row of the list that shows the text. */
    public static void tapRow(ListView list, String text) throws Exception {
        waitFor(() -> shownRow(list, text) != null);
        clickRow(list, shownRow(list, text));
    }

    /** Clicks the row of the list, with its position and id, and lets the main looper run. */
    public static void clickRow(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Drags a seek bar to the value and lets go, as a finger would. */
    public static void slide(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /** A tap on the bar where the given progress lies, as a finger lifts there. */
    public static void tapSeekBar(SeekBar bar, int progress) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A page as the web view loads it, with its cookies. */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return all.useDelimiter("\\A").hasNext() ? all.next() : "";
        }
    }

    /** Runs what the main looper holds for now, without moving its clock. */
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

    /** Waits up to 15 s for the condition while the main looper's clock keeps pace, so delayed posts run. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** A rule that hears, while a test runs, whether each device list the app retrieved came back. */
    public static final class DeviceListsHeard extends ExternalResource {
        private final List<Boolean> outcomes = new ArrayList<>();

        @Override
        protected void before() {
            EventBus.getDefault().register(this);
        }

        @Override
        protected void after() {
            EventBus.getDefault().unregister(this);
        }

        /** Notes the outcome of a device-list retrieval. */
        @Subscribe
        public void onEvent(DeviceListRetrievedEvent event) {
            outcomes.add(event.isSuccessful());
        }

        /** Whether a device list came back. */
        public boolean anySucceeded() {
            return outcomes.contains(true);
        }
    }
}
