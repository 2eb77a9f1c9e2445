/*
 * Checks that changes made on the camera settings list reach the cloud server's stored settings
 * for cam-1002, the camera shown as Backyard. Each test logs in as demo and opens that camera's
 * settings. It then polls the server's store through settings() until the values it changed show
 * up, since the app sends them asynchronously.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.comeBack;
import static com.elmevel.tendsecure.Screens.home;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.openCameraSettings;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapSeekBar;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rename a camera, set its speaker volume, turn its battery-level push off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class CameraSettingsActivityTest {

    @Test
    public void renamesSetsVolumeAndBatteryPush() throws Exception {
        // The camera is marked online before the screen opens, so the settings page finds it
        // awake.
        TestTendApplication.server.setCameraOnline("cam-1002", true);   // the battery camera is awake
        Activity settings = openCameraSettings(loginAsDemo(), "Backyard");
        ListView list = settings.findViewById(R.id.camera_settings_list);

        EditText name = list.findViewById(R.id.camera_display_name_text);
        name.setText("Garden");
        // The name is committed through the keyboard's Done action, not by leaving the screen.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tapSeekBar(list.findViewById(R.id.speaker_volume_seekbar), 25);
        tap(list, R.id.settings_switch);   // battery-level push, on in the seed

        // All three changes are awaited in one condition because they may land in any order.
        waitFor(() -> "Garden".equals(settings().get("displayName").getAsString())
                && settings().getAsJsonObject("spk").get("vol").getAsInt() == 25
                && !settings().getAsJsonObject("pwr").getAsJsonObject("battLvNotification").get("push").getAsBoolean());
    }

    @Test
    public void doesNotSendANameOfOnlySpacesOnLeaving() throws Exception {
        TestTendApplication.server.setCameraOnline("cam-1002", true);
        Activity settings = openCameraSettings(loginAsDemo(), "Backyard");
        ListView list = settings.findViewById(R.id.camera_settings_list);

        ((EditText) list.findViewById(R.id.camera_display_name_text)).setText("   ");
        home(settings);   // left without pressing Done
        comeBack(settings);
        // The volume change after coming back gives a later request to wait for. Once it has
        // landed, the name is checked to still be Backyard, so a name that was never sent cannot
        // be mistaken for a slow one.
        tapSeekBar(list.findViewById(R.id.speaker_volume_seekbar), 25);

        waitFor(() -> settings().getAsJsonObject("spk").get("vol").getAsInt() == 25);
        assertEquals("Backyard", settings().get("displayName").getAsString());
    }

    private static JsonObject settings() {
        // The store is looked up afresh on each call, so the polled conditions see every new
        // value.
        return TestTendApplication.server.getStore().device("cam-1002").getAsJsonObject("settings");
    }
}
