/*
 * Drives the Bluetooth camera set-up through the real screens against the test cloud server. An
 * ApCamera registered with that server is wrapped in a BleCamera, which gives it a Bluetooth name
 * and address. Each test goes through upToTheScan, and two of them on through upToTheSwitch,
 * before checking a single outcome. Timed steps in the app are reached only by advancing the main
 * looper's clock with idleFor. The full set-up is checked on both sides: the Wi-Fi the camera
 * holds, and the device record the cloud returns after logging in as the new account.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.logIn;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.rotate;
import static com.elmevel.tendsecure.Screens.screen;
import static com.elmevel.tendsecure.Screens.shows;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupAccountAccessFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupAccountCreationFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupCompleteFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupDetectDeviceFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupManualWirelessSetupFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupNameCameraFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupSwitchDownFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupWirelessNetworkFragment;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;
import com.renriza.mobilesdk.DevicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cloud.ApCamera;
import cloud.BleCamera;

/** Set up a camera over Bluetooth: type, scan, connect, name, Wi-Fi by hand, new account, switch, complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class BleCameraSetupActivityTest {

    @Test
    public void setsUpACameraOverBluetooth() throws Exception {
        // The camera is registered with the cloud server under cam-3002, the id looked up at the
        // end. The BleCamera then exposes it to the scan under MinionCam-3002 and its address.
        ApCamera minion = new ApCamera(TestTendApplication.server, "cam-3002", "MinionCam", "Imogen-X860-I");
        BleCamera bluetooth = new BleCamera(minion, "MinionCam-3002", "00:11:22:33:44:88");
        Activity account = launch();
        Activity setup = upToTheSwitch(account);

        View switchDown = screen(setup, BleCamSetupSwitchDownFragment.class);
        // The switch is flipped before Done, so the check that Done starts hears nothing from the
        // camera, and the app takes that silence as the switch being down.
        bluetooth.switchDown();
        tap(switchDown, R.id.done_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // no answer within 3 s: the switch is down
        tap(screen(setup, BleCamSetupCompleteFragment.class), R.id.done_button);
        assertTrue(setup.isFinishing());
        // The camera keeps the network typed on the manual page as SSID/password: Attic with
        // attic-secret.
        assertEquals("Attic/attic-secret", minion.wifi());

        // the new account's camera list holds the camera under its new name
        logIn(account.findViewById(R.id.activity_account_view_pager), "newbie", "newbie123");
        // The account screen logs in with the account created during set-up, and awaitNext returns
        // the screen that follows the login.
        awaitNext(account);
        // The device list fills asynchronously, so the lookup is polled until cam-3002 appears.
        // Only then can its display name be read, which was typed as Garden on the name page.
        waitFor(() -> DevicesManager.getInstance().getDeviceById("cam-3002") != null);
        assertEquals("Garden", DevicesManager.getInstance().getDeviceById("cam-3002").getSettings().getDisplayName());
    }

    @Test
    public void turningThePhoneDuringTheSwitchCheckDoesNotCrash() throws Exception {
        // Only the BleCamera has to exist for the scan to find the camera. No handle is kept
        // because this test never flips the switch.
        new BleCamera(new ApCamera(TestTendApplication.server, "cam-3002", "MinionCam", "Imogen-X860-I"),
                "MinionCam-3002", "00:11:22:33:44:88");
        Activity setup = upToTheSwitch(launch());
        tap(screen(setup, BleCamSetupSwitchDownFragment.class), R.id.done_button);   // the switch is still up: the camera answers
        // The 3 s check is then run out against the activity that rotate returns, and that
        // activity must still be open afterwards.
        Activity turned = rotate(setup);   // before the 3 s check ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(turned.isFinishing());
    }

    @Test
    public void aCameraOutOfRangeIsReportedAsAFailedConnection() throws Exception {
        BleCamera bluetooth = new BleCamera(new ApCamera(TestTendApplication.server, "cam-3002", "MinionCam", "Imogen-X860-I"),
                "MinionCam-3002", "00:11:22:33:44:88");
        Activity setup = upToTheScan(launch());
        // The camera goes out of range after the scan has listed it, so its row can still be
        // tapped but the connection attempt gets no reply.
        bluetooth.goOutOfRange();
        ((RecyclerView) setup.findViewById(R.id.scan_result)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // the attempt to connect times out

        // The failure is shown as a dialog, and its decor view is searched for the
        // connection-failed string.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shows(shown.getWindow().getDecorView(), setup.getString(R.string.ble_connection_failed)));
    }

    /** Sets up the camera from the account screen (Other, Garden, Wi-Fi Attic by hand, new account) up to the switch page. */
    private static Activity upToTheSwitch(Activity account) throws Exception {
        Activity setup = upToTheScan(account);
        ((RecyclerView) setup.findViewById(R.id.scan_result)).getChildAt(0).performClick();
        // Each of these helpers expects the page reached by the step before it, so their order
        // follows the pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the code discovers services after 3 s

        View name = screen(setup, BleCamSetupNameCameraFragment.class);
        // The name page starts out with the Bluetooth name the camera advertises, and it is
        // replaced with Garden afterwards.
        assertEquals("MinionCam-3002", text(name, R.id.camera_setup_name_edit_text));
        type(name, R.id.camera_setup_name_edit_text, "Garden");
        tap(name, R.id.camera_setup_next_button);
        View networks = screen(setup, BleCamSetupWirelessNetworkFragment.class);
        // The list fills asynchronously, so it is polled until both networks are in. Manual set-up
        // is then chosen instead of either one.
        waitFor(() -> ((ListView) networks.findViewById(R.id.onboard_wireless_network_list)).getCount() == 2);
        tap(networks, R.id.manual_setup_text_view);
        View manual = screen(setup, BleCamSetupManualWirelessSetupFragment.class);
        type(manual, R.id.ssid_edit_text, "Attic");
        // The type field opens a list dialog, and its row 0 is picked on the next line.
        tap(manual, R.id.type_text_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // WPA-WPA2
        type(manual, R.id.password_edit_text, "attic-secret");
        tap(manual, R.id.next_button);

        // new_user leads to account creation. setsUpACameraOverBluetooth later logs in with this
        // username and password.
        tap(screen(setup, BleCamSetupAccountAccessFragment.class), R.id.new_user);
        View signUp = screen(setup, BleCamSetupAccountCreationFragment.class);
        type(signUp, R.id.account_username_edit, "newbie");
        ((TendNamedNobelEditText) signUp.findViewById(R.id.email_field)).getEditText().setText("newbie@example.com");
        type(signUp, R.id.account_password_edit, "newbie123");
        type(signUp, R.id.account_confm_pwd_edit, "newbie123");
        tap(signUp, R.id.account_signup_btn);
        return setup;
    }

    /** Opens the Bluetooth set-up from the account screen (Other); returns it once its scan lists the camera. */
    private static Activity upToTheScan(Activity account) throws Exception {
        // The set-up button sits on a page of the account view pager, so it is searched for there.
        tap(account.findViewById(R.id.activity_account_view_pager), R.id.set_up_your_camera_button);
        Activity setup = next(account);
        ((ListView) setup.findViewById(R.id.camera_model_list)).performItemClick(null, 3, 3);   // Other
        // Picking Other opens the detection page. Its list is polled until exactly one row shows,
        // matching the single BleCamera that each test creates.
        RecyclerView found = screen(setup, BleCamSetupDetectDeviceFragment.class).findViewById(R.id.scan_result);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("MinionCam-3002", text(found.getChildAt(0), R.id.nameTextView));
        return setup;
    }
}
