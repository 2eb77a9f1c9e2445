package com.elmevel.tendsecure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.receiver.fcm.RegistrationIntentService;
import com.elmevel.tendsecure.util.DeviceListHandler;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. On first use it opens the onboarding. With "remember me" set and an account
 * saved, it logs in and opens the main screen; otherwise it opens the login page. The push
 * extras it was started with (deviceAlias, events, eventId) are passed on in the "bundle" extra.
 */
public class SplashActivity extends AppCompatActivity implements AuthenticationManager.OnLoginFinishedListener {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Boolean extra: the screen was opened from the splash (start-up) path.
     */
    public static final String IS_FROM_SPLASH = "isFromSplash";

    private Bundle mBundle;
    private String mUsername;
    private long loginStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getPushBundle();

        if (SharedPrefsHelper.isFirstUse(this)) {
            startActivity(new Intent(this, OnboardIntroductionActivity.class));
            finish();
            return;
        }

        if (AuthenticationManager.getInstance() == null)
            AuthenticationManager.init();

        if (AuthenticationManager.getInstance().isLoggedIn()) {
            startMainActivity();
            return;
        }

        RenrizaAccountManager accountManager = RenrizaAccountManager.getInstance();
        String password = null;
        if (accountManager != null) {
            mUsername = accountManager.getUsername();
            password = accountManager.getPassword();
        }

        if (SharedPrefsHelper.isRememberMe(this) && !Utils.isEmpty(mUsername) && !Utils.isEmpty(password)) {
            showProgress();
            loginStartTime = System.currentTimeMillis();
            AuthenticationManager.getInstance().login(SharedPrefsHelper.getTendServer(this), mUsername, password, this);
        } else {
            startAccountActivity();
        }
    }

    /**
     * The push notification puts its values as flat extras; the next screens read them from a
     * bundle. Returns null when the splash was not opened from a push.
     */
    private Bundle getPushBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("deviceAlias"))
            return null;

        Bundle bundle = new Bundle();
        bundle.putString("deviceAlias", extras.getString("deviceAlias"));
        bundle.putBoolean(MainActivity.MOTION_EVENTS_KEY, extras.getBoolean(MainActivity.MOTION_EVENTS_KEY));
        bundle.putString("eventId", extras.getString("eventId"));
        return bundle;
    }

    private void showProgress() {
        FrameLayout layout = new FrameLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
    }

    private void startMainActivity() {
        // Feeds device list results to the camera list as DeviceListRetrievedEvent.
        if (DevicesManager.getInstance() != null)
            DevicesManager.getInstance().setDeviceListListener(DeviceListHandler.getInstance());

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountActivity.BUNDLE_KEY, mBundle);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the login page (page 1), passing the push values on.
     */
    private void startAccountActivity() {
        Bundle bundle = mBundle != null ? mBundle : new Bundle();
        bundle.putInt(AccountActivity.INITIAL_PAGE_KEY, 1);

        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra(AccountActivity.BUNDLE_KEY, bundle);
        startActivity(intent);
        finish();
    }

    private void logLoginResult(String result, String failedReason) {
        JSONObject eventProperties = new JSONObject();
        long duration = System.currentTimeMillis() - loginStartTime;
        loginStartTime = 0;
        try {
            eventProperties.putOpt(Keys.amplitudeAuthLoginResultKey, result);
            if (failedReason != null)
                eventProperties.putOpt(Keys.amplitudeAuthLoginFailedReason, failedReason);
            eventProperties.putOpt(Keys.amplitudeLoginTimeDurationKey, (float) duration / 1000);
            eventProperties.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromLaunchView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, eventProperties);
    }

    @Override
    public void onLoginSucceeded() {
        LogUtils.println(TAG, " Automatic login succeeded");
        Amplitude.getInstance().setUserId(mUsername);
        logLoginResult(Keys.amplitudeResultSuccess, null);

        // Register for push notifications, as a manual login does.
        if (!SharedPrefsHelper.getTendServer(this).equals("mobileserver.renriza.com.cn")) {
            startService(new Intent(this, RegistrationIntentService.class));
        } else {
            Utils.startBaiduPush(this);
        }
        MobilePageUrlsManager.getInstance().retrieveMobilePageUrls(null);
        startMainActivity();
    }

    /**
     * The login page shows the stored account, so the user can retry or change it.
     */
    @Override
    public void onLoginFailed(int code) {
        LogUtils.println(TAG, " Automatic login failed: " + code);
        logLoginResult(Keys.amplitudeResultFailed, code == -1 ? Keys.amplitudeDefaultText : "" + code);
        startAccountActivity();
    }
}
