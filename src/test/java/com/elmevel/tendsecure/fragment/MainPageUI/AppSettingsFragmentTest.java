/*
 * Checks three rows of the app settings list after a demo login. The version row shows a fixed
 * detail text. The auto-login checkbox flips the remember-me preference and flips it back. The
 * About row opens a page whose web view loads a fixed address.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.settingsRow;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapSetting;
import static com.elmevel.tendsecure.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** App settings: auto login on or off, the version row, the about page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class AppSettingsFragmentTest {

    @Test
    public void autoLoginVersionAndAbout() throws Exception {
        Activity main = loginAsDemo();

        assertEquals("1.5.6", text(settingsRow(main, "App version"), R.id.account_settings_item_detail));

        // Reads the stored preference instead of assuming a default. Two taps must then invert it
        // and restore it, whichever way it started.
        boolean autoLogin = SharedPrefsHelper.isRememberMe(main);
        tap(settingsRow(main, "Auto login"), R.id.auto_login_check_box);
        assertEquals(!autoLogin, SharedPrefsHelper.isRememberMe(main));
        tap(settingsRow(main, "Auto login"), R.id.auto_login_check_box);
        assertEquals(autoLogin, SharedPrefsHelper.isRememberMe(main));

        tapSetting(main, "About");
        Activity about = next(main);
        // The shadow web view records the last URL passed to it, and that is what is compared.
        assertEquals("https://www.store.example/pages/about",
                shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
