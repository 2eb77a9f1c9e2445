/*
 * Checks SplashActivity's routing across two starts within one test. The first start leads to
 * onboarding, whose login button opens AccountActivity at pager page 1. A second start goes
 * straight to that page. What the first run records persists within the test, which is why the
 * second start differs.
 */
package com.elmevel.tendsecure.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elmevel.tendsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first start opens onboarding; after it, a start opens the login page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds the activity named by the intent that from started last and runs setup on it, since
     * Robolectric starts nothing by itself; if nothing was started, intent is null and this throws
     * a NullPointerException.
     */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void firstStartShowsOnboardingThenLogin() throws Exception {
        // The splash activity is only a router; the test keeps just the activity it starts.
        Activity onboarding = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(OnboardIntroductionActivity.class, onboarding.getClass());

        onboarding.findViewById(R.id.login_btn).performClick();
        Activity account = next(onboarding);
        assertEquals(AccountActivity.class, account.getClass());
        assertEquals(1, ((ViewPager) account.findViewById(R.id.activity_account_view_pager)).getCurrentItem());

        Activity again = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(AccountActivity.class, again.getClass());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.activity_account_view_pager)).getCurrentItem());
    }
}
