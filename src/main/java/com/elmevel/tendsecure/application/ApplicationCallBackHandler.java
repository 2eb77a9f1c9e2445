/*
 * Tracks whether any activity of the app is in the foreground by counting resumes against pauses,
 * and reacts when the count stays at zero. When a pause drops the count to zero, a check runs 500
 * ms later; if no activity resumed meanwhile it posts AppInBackgroundEvent on the default EventBus
 * and, for a logged-in user, starts a five-minute timer that logs out. A resume cancels both the
 * pending check and the timer. init registers one instance and get returns it.
 */
package com.elmevel.tendsecure.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

import com.renriza.mobilesdk.AuthenticationManager;
import com.elmevel.tendsecure.events.AppInBackgroundEvent;

import org.greenrobot.eventbus.EventBus;

public class ApplicationCallBackHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ApplicationCallBackHandler.class.getSimpleName();

    private static final long CHECK_DELAY = 500;

    private static ApplicationCallBackHandler instance;
    /**
     * Created with no arguments, so it posts to the looper of the thread that calls init; the
     * check then runs on that same thread.
     */
    private Handler handler = new Handler();
    private Runnable check;
    /**
     * Resumed minus paused activities; above zero means the app is in the foreground.
     */
    private int numForegroundActivities = 0;
    private CountDownTimer mCountDownTimer;

    private ApplicationCallBackHandler() {
    }

    public static void init(Application app) {
        // Later calls do nothing, so callbacks are registered only once; get returns null until
        // init has run.
        if (instance == null) {
            instance = new ApplicationCallBackHandler();
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ApplicationCallBackHandler get() {
        return instance;
    }

    public boolean isForeground() {
        return numForegroundActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to the foreground drops a pending background check and a running logout timer.
        if (++numForegroundActivities > 0) {
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            if (check != null)
                handler.removeCallbacks(check);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The previous check is removed first so that only one is ever pending.
        if (--numForegroundActivities <= 0) {
            if (check != null)
                handler.removeCallbacks(check);

            // The 500 ms delay lets an activity switch, which pauses one activity and resumes the
            // next, pass without counting as going to the background.
            handler.postDelayed(check = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because a resume within the delay may have
                                        // raised the count.
                                        if (numForegroundActivities <= 0) {
                                            if (AuthenticationManager.getInstance().isLoggedIn())
                                                logOut();
                                            EventBus.getDefault().post(new AppInBackgroundEvent());
                                        }
                                    }
                                }
                    , CHECK_DELAY);
        }
    }

    private void logOut() {

        // Runs for 300000 ms with a 600000 ms tick interval, so the empty onTick does nothing and
        // only onFinish matters.
        mCountDownTimer = new CountDownTimer(5 * 60 * 1000, 10 * 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The logout is reported with CONNECTION_LOST as its reason.
                AuthenticationManager.getInstance().logout(null, AuthenticationManager.LogoutReason.CONNECTION_LOST);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
