/*
 * Sets the media connection type in advanced settings to Server Relay, then checks both the stored
 * preference and the value the row shows. Advanced mode is enabled before login, and the settings
 * tab's Advanced settings row opens the screen, whose row first shows AUTO. The choice dialog is
 * taken as the last AlertDialog among all shown dialogs, and its item at index 1 is clicked.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import static com.elmevel.tendsecure.Screens.enableAdvancedMode;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.selectTab;
import static com.elmevel.tendsecure.Screens.shownRow;
import static com.elmevel.tendsecure.Screens.shows;
import static com.elmevel.tendsecure.Screens.tapRow;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Advanced settings - the media connection type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class AdvancedAppSettingsFragmentTest {

    @Test
    public void choosesTheMediaConnectionType() throws Exception {
        enableAdvancedMode();   // switched on earlier (the hidden hold on the login button)
        Activity main = loginAsDemo();
        selectTab(main, 2);
        tapRow(main.findViewById(R.id.app_settings_list), "Advanced settings");
        Activity advanced = next(main);
        ListView settings = advanced.findViewById(R.id.advanced_app_settings_list);
        assertTrue(shows(shownRow(settings, "Media connection type"), "AUTO"));

        tapRow(settings, "Media connection type");
        // Starts null; if no support AlertDialog was shown, the click below fails with a
        // NullPointerException.
        ListView types = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())   // the list's, not the camera list's firmware prompt
            if (shown instanceof AlertDialog) types = ((AlertDialog) shown).getListView();
        // Position 1 is clicked with id 1, and the preference below must then hold 1, matching the
        // position.
        types.performItemClick(types.getChildAt(1), 1, 1);              // "Server Relay"
        idle();
        // getInt returns the default 0 when the key is absent, so a missing save fails this check
        // just as a wrong value would.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(advanced).getInt("media_connection_type", 0));
        // The row's text can refresh later than the save, so it is polled.
        waitFor(() -> shows(shownRow(settings, "Media connection type"), "Server Relay"));
    }
}
