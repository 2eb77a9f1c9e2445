package com.elmevel.tendsecure.fragment.AppSettingsUI;

import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 35: advanced settings - the media connection type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class AdvancedAppSettingsFragmentTest {

    @Test
    public void choosesTheMediaConnectionType() throws Exception {
        // advanced mode was switched on earlier (the hidden hold on the login button, job 3)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("advanced_mode", true).commit();
        Activity main = loginAsDemo();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        idle();
        tapRow(main.findViewById(R.id.app_settings_list), "Advanced settings");
        Activity advanced = next(main);
        ListView settings = advanced.findViewById(R.id.advanced_app_settings_list);
        assertTrue(shows(row(settings, "Media connection type"), "AUTO"));

        tapRow(settings, "Media connection type");
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getChildAt(1), 1, 1);              // "Server Relay"
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(advanced).getInt("media_connection_type", 0));
        waitFor(() -> shows(row(settings, "Media connection type"), "Server Relay"));
    }

    /** Taps the shown row of the list that shows the text. */
    private static void tapRow(ListView list, String text) throws Exception {
        waitFor(() -> row(list, text) != null);
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
