/*
 * Opens two web pages from the app and checks each one's action bar title and the last URL loaded
 * into its WebView. The subscriptions page comes from the quick settings list, and the third
 * camera's product support page from its camera settings. Both URLs are built on the test server's
 * /pages/ path with the default locale. Rows are found by label: row returns the first index whose
 * adapter view holds a TextView with exactly that text, or -1, and tapRow clicks that row.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The product support page and the subscriptions page, both from the stand-in's url.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class WebViewActivityTest {

    @Test
    public void opensTheSubscriptionsAndProductSupportPages() throws Exception {
        String pages = TestTendApplication.server.getUrl() + "/pages/";
        Activity main = loginAsDemo();
        ListView quickSettings = main.findViewById(R.id.common_settings_list_view);
        String upgrade = main.getString(R.string.quick_settings_title_subscription);
        // The subscription row can appear after login, so the test waits for it before tapping.
        waitFor(() -> row(quickSettings, upgrade) >= 0);
        tapRow(quickSettings, upgrade);
        Activity subscriptions = next(main);
        assertEquals(main.getString(R.string.tend_subscriptions), title(subscriptions));
        // Whole strings are compared, so parameter order counts: locale comes before partnerId
        // here.
        assertEquals(pages + "mobileServices?locale=" + Locale.getDefault() + "&partnerId=TendSecure", url(subscriptions));

        // the StuartCam "Backyard" is the third camera; its settings offer its product support page
        View screen = main.findViewById(android.R.id.content);
        tap(screen, R.id.right_arrow_view);
        tap(screen, R.id.right_arrow_view);
        View page = main.findViewById(R.id.frag_live_view_pager).findViewWithTag("myview2");
        assertEquals("Backyard", text(page, R.id.camera_display_name));
        tap(page, R.id.camera_setting_view);
        Activity settings = next(main);
        tapRow(settings.findViewById(R.id.camera_settings_list), settings.getString(R.string.product_support));
        Activity support = next(settings);
        assertEquals(main.getString(R.string.product_support), title(support));
        // The product support URL carries only the locale, with no partner id.
        assertEquals(pages + "stuartProductSupport?locale=" + Locale.getDefault(), url(support));
    }

    private static String title(Activity web) {
        // The title sits in the custom action bar view, so it is read from custom_action_bar_title
        // there.
        return text(((AppCompatActivity) web).getSupportActionBar().getCustomView(), R.id.custom_action_bar_title);
    }

    private static String url(Activity web) {
        // Reads the URL that Robolectric's WebView shadow recorded; no page is fetched.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Taps the row of a list that shows the given text. */
    private static void tapRow(ListView list, String label) {
        // Callers make sure the row exists first, as with the waitFor on row above; a -1 is passed
        // on unchecked.
        int i = row(list, label);
        // The row view is built from the adapter with no convertView, so the click works whether
        // or not the list has laid out its children.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        idle();
    }

    private static int row(ListView list, String label) {
        // Scans every position and stops at the first match, so with duplicate labels the earliest
        // row wins.
        for (int i = 0; i < list.getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), label)) return i;
        return -1;
    }

    private static boolean shows(View v, String label) {
        // True if v or any descendant is a TextView whose text equals label exactly.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }
}
