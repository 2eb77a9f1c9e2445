/*
 * Drives the Help screen of the settings tab with the demo account and checks each action against
 * the test server's store. The newsletter switch must turn the subscribed flag of the account's
 * "basic" email list off and then back on. Each support row must open a web screen whose loaded
 * URL path names the expected page. subscribed reads server state and pageOf reads the web view's
 * last loaded URL, so no assertion depends on screen text.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.selectTab;
import static com.elmevel.tendsecure.Screens.tapRow;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Help - newsletter on and off, the customer support page, product guides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class HelpFragmentTest {

    @Test
    public void switchesTheNewsletterAndOpensSupportPages() throws Exception {
        Activity main = loginAsDemo();
        // Index 2 must be the tab that holds app_settings_list, because the next line searches
        // that list.
        selectTab(main, 2);
        tapRow(main.findViewById(R.id.app_settings_list), "Help");
        Activity help = awaitNext(main);
        ListView options = help.findViewById(R.id.help_options_list);

        // Child 0 is taken as the newsletter row; getChildAt counts only laid-out rows, so this
        // relies on the list already being laid out.
        Switch newsletter = options.getChildAt(0).findViewById(R.id.toggle_switch);
        assertTrue(newsletter.isChecked());                              // as the account has it
        newsletter.performClick();
        waitFor(() -> !subscribed("demo"));
        // The second click flips the switch back, so the account ends as it began, subscribed.
        newsletter.performClick();
        waitFor(() -> subscribed("demo"));

        tapRow(options, "Customer support");
        // Only the URL path is compared, so the host or query of the loaded URL can change without
        // breaking the test.
        assertEquals("/pages/tendSupport", pageOf(next(help)));

        tapRow(options, "Product guide");
        tapRow(help.findViewById(R.id.product_support_list), "Lynx Pro");
        assertEquals("/pages/lynxProProductSupport", pageOf(next(help)));
    }

    /** Whether the user gets the newsletter (the "basic" email list), on the stand-in. */
    private static boolean subscribed(String user) {
        // Scans the user's emailLists array for the entry named basic; the first match decides the
        // answer.
        for (JsonElement list : TestTendApplication.server.getStore().user(user).getAsJsonArray("emailLists"))
            if (list.getAsJsonObject().get("name").getAsString().equals("basic"))
                return list.getAsJsonObject().get("subscribed").getAsBoolean();
        // Reaching this line means no list is named basic, and the test fails instead of treating
        // that as unsubscribed.
        throw new AssertionError("no basic list");
    }

    /** The path of the page the web screen loaded. */
    private static String pageOf(Activity web) {
        // getLastLoadedUrl is the Robolectric shadow's record of the last loadUrl call;
        // Uri.getPath drops the scheme, host and query, so a URL ending /pages/tendSupport?x=1
        // gives /pages/tendSupport.
        return Uri.parse(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()).getPath();
    }
}
