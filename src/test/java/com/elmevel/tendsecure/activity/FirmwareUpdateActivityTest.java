/*
 * Runs two firmware upgrades end to end against the test server: Living Room's cam-1001 from the
 * update prompt shown after login, and Backyard's cam-1002 from its camera settings. For each one
 * it taps the update button, waits until the store marks the device upgradeInProgress, then waits
 * for the progress bar to reach 100. Between the two, it checks the release notes URL, the stored
 * version 2.1.0, the update activity's result code, and that reopened settings show the camera up
 * to date. The store and the DevicesManager singleton change asynchronously, so they are polled
 * with waitFor.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.renriza.mobilesdk.DevicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import cloud.Store;

/** Update a camera's firmware, with its release notes and the progress screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class FirmwareUpdateActivityTest {

    @Test
    public void updatesTheFirmwareFromThePrompt() throws Exception {
        Store store = TestTendApplication.server.getStore();
        Activity main = loginAsDemo();
        String prompt = main.getString(R.string.firmware_update_alert_title);
        // Waits until the latest alert carries the firmware prompt's title, since another dialog
        // could be the latest first; only then is its positive button clicked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity update = next(main);

        WebView notes = update.findViewById(R.id.release_notes_webview);
        // The notes URL carries the device id, a partner id and the default locale, so with en_US
        // it ends in locale=en_US.
        assertEquals(TestTendApplication.server.getUrl() + "/pages/releaseNotes?deviceId=cam-1001&partnerId=TendSecure&locale="
                + Locale.getDefault(), shadowOf(notes).getLastLoadedUrl());

        tap(update.findViewById(android.R.id.content), R.id.update_firmware_btn);
        ProgressBar progress = update.findViewById(R.id.firmware_update_progressbar);
        // Waiting for upgradeInProgress in the store first shows the request reached the server
        // before the bar's 100 is accepted.
        waitFor(() -> store.device("cam-1001").getAsJsonObject("status").get("upgradeInProgress").getAsBoolean());
        waitFor(() -> progress.getProgress() == 100);
        assertEquals("2.1.0", store.device("cam-1001").getAsJsonObject("hw").get("fwVersion").getAsString());
        // The update activity must have set FINISH_FW_UPGRADING as its result.
        assertEquals(FirmwareUpdateActivity.FINISH_FW_UPGRADING, shadowOf(update).getResultCode());

        // the camera reports its new firmware: reopened, its settings show it up to date, with no update offered
        waitFor(() -> "2.1.0".equals(DevicesManager.getInstance().getDeviceById("cam-1001").getHardware().getFirmwareInfo().getCurrentVersion()));
        View header = openCameraSettings(main, "Living Room").getWindow().getDecorView();
        // firmware_update_text is formatted with the version, so the header must read it with
        // 2.1.0 filled in.
        assertEquals(main.getString(R.string.firmware_update_text, "2.1.0"), text(header, R.id.firmware_version_text));
        assertEquals(View.GONE, header.findViewById(R.id.update_firmware_btn).getVisibility());

        // a second camera's upgrade, Backyard's, moves its bar along again up to 100
        TestTendApplication.server.setCameraOnline("cam-1002", true);
        // Pages are tagged myview plus their index, which is how the current camera's page is
        // found below.
        ViewPager pager = main.findViewById(R.id.frag_live_view_pager);
        tap(main.findViewById(R.id.camera_view_layout), R.id.right_arrow_view);   // Grandma's Porch
        tap(main.findViewById(R.id.camera_view_layout), R.id.right_arrow_view);   // Backyard
        // Two right-arrow taps should land on Backyard; the name on the current page is polled
        // because paging settles asynchronously.
        waitFor(() -> "Backyard".equals(text(pager.findViewWithTag("myview" + pager.getCurrentItem()), R.id.camera_display_name)));
        tap(pager.findViewWithTag("myview" + pager.getCurrentItem()), R.id.camera_setting_view);
        Activity backyard = awaitNext(main);
        tap(backyard.getWindow().getDecorView(), R.id.update_firmware_btn);
        // Backyard's settings lead to a second update activity, where the same button id starts
        // its upgrade.
        Activity second = next(backyard);
        tap(second.findViewById(android.R.id.content), R.id.update_firmware_btn);
        ProgressBar secondProgress = second.findViewById(R.id.firmware_update_progressbar);
        waitFor(() -> store.device("cam-1002").getAsJsonObject("status").get("upgradeInProgress").getAsBoolean());
        waitFor(() -> secondProgress.getProgress() == 100);
    }
}
