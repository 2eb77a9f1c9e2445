/*
 * Drives the Wi-Fi camera set-up through the real screens, with an ApCamera started as its own
 * HTTP endpoint next to the cloud server. The app is made to act as if it had joined the camera's
 * access point: the shadow WifiManager gets a DHCP gateway, and the JVM's HTTP proxy port is
 * pointed at the camera. The helpers then walk naming, network choice and login in the order the
 * pages appear. Each test checks one outcome: either the camera's Wi-Fi and cloud record, or that
 * leaving partway through does not crash.
 */
package com.elmevel.tendsecure.activity;

import static com.elmevel.tendsecure.Screens.awaitNext;
import static com.elmevel.tendsecure.Screens.close;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.launch;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.rotate;
import static com.elmevel.tendsecure.Screens.screen;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.fragment.CamSetupSwitchFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupCongratulationFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupExistingUserLoginFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupLastStepInstructionFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupManualWirelessSetupFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupNameCameraFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupNetworkPasswordFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupTutorialTwoFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CamSetupWirelessNetworkFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.CameraPositionTipsFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.RouterConnectionSuccessFragment;
import com.elmevel.tendsecure.view.TendNamedNobelEditText;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ResponseCache;
import java.time.Duration;

import cloud.ApCamera;

/** Set up a camera over Wi-Fi (its access point): detect, name, network and password, log in, final steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class CameraSetupActivityTest {
    /**
     * Each test assigns this first thing, and tearDown stops it after every test.
     */
    private ApCamera camera;

    @After
    public void tearDown() {
        camera.stop();
        // detection installs an HttpResponseCache as the JVM-wide ResponseCache: not for later tests
        ResponseCache.setDefault(null);
    }

    @Test
    public void setsUpACameraOverItsAccessPoint() throws Exception {
        // start() returns an ApCamera, so the camera is created and started in one line.
        camera = new ApCamera(TestTendApplication.server, "cam-3001", "LynxSolar", "Imogen-AIT8328-III").start();
        Activity account = launch();
        tap(account.findViewById(R.id.activity_account_view_pager), R.id.set_up_your_camera_button);
        Activity chooser = next(account);
        ListView types = chooser.findViewById(R.id.camera_model_list);

        // on the home Wi-Fi no camera is found, so the tutorial opens
        types.performItemClick(null, 1, 1);   // Lynx Solar
        // Rotating the tutorial at once checks that recreating it leaves a single tutorial page in
        // its container.
        Activity tutorial = rotate(awaitNext(chooser));
        assertEquals("one tutorial page after rotating", 1, ((ViewGroup) tutorial.findViewById(R.id.container)).getChildCount());
        tap(tutorial.findViewById(R.id.container), R.id.camera_setup_next_button);
        tap(screen(tutorial, CamSetupTutorialTwoFragment.class), R.id.done_text_view);
        assertTrue(tutorial.isFinishing());

        // Only now is the phone put on the camera's access point, so the same row click leads into
        // set-up this time instead of the tutorial.
        onTheCamerasAccessPoint(chooser);
        types.performItemClick(null, 1, 1);
        Activity setup = awaitNext(chooser);

        nameJoinHomeAndLogIn(setup, "Porch");
        tap(screen(setup, CameraPositionTipsFragment.class), R.id.next_button);
        View lastStep = screen(setup, CamSetupLastStepInstructionFragment.class);
        // For this model, the last step shows the charge-battery instruction.
        assertEquals(setup.getString(R.string.camera_setup_charge_battery), text(lastStep, R.id.camera_setup_last_step_instruction));
        tap(lastStep, R.id.next_button);
        tap(screen(setup, CamSetupCongratulationFragment.class), R.id.done_button);
        assertTrue(setup.isFinishing());

        // the camera kept what it was told and is now demo's camera in the cloud
        assertEquals("Home/home-secret", camera.wifi());
        // The cloud record shows both the new owner and the name typed on the name page.
        JsonObject device = TestTendApplication.server.getStore().device("cam-3001");
        assertEquals("demo", device.getAsJsonObject("ownership").get("ownerUsername").getAsString());
        assertEquals("Porch", device.getAsJsonObject("settings").get("displayName").getAsString());
    }

    @Test
    public void leavingWhileTheSwitchIsCheckedDoesNotCrash() throws Exception {
        camera = new ApCamera(TestTendApplication.server, "cam-3002", "Stuart", "Imogen-X860-I").start();
        Activity setup = setUpOnTheCamerasAccessPoint();

        nameJoinHomeAndLogIn(setup, "Garage");

        // Done with the switch not flipped (still on the camera's access point), then the back arrow
        View flip = screen(setup, CamSetupSwitchFragment.class);
        // Done starts the switch check. The back arrow and close then tear the set-up down while
        // that check is still pending. Idling 9 s runs the check's timer out after the activity
        // has closed, and the test passes if nothing throws.
        tap(flip, R.id.done_button);
        tap(flip, R.id.camera_setup_back_arrow);
        close(setup);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));   // the switch check's time runs out
    }

    @Test
    public void leavingTheManualWiFiPageBeforeTheCameraAnswersDoesNotCrash() throws Exception {
        camera = new ApCamera(TestTendApplication.server, "cam-3003", "LynxSolar", "Imogen-AIT8328-III").start();
        Activity setup = setUpOnTheCamerasAccessPoint();

        // This time the manual page is chosen instead of a listed network.
        tap(nameAndListNetworks(setup, "Shed"), R.id.manual_setup_text_view);
        View manual = screen(setup, CamSetupManualWirelessSetupFragment.class);
        type(manual, R.id.ssid_edit_text, "Attic");
        tap(manual, R.id.type_text_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // WPA-WPA2
        type(manual, R.id.password_edit_text, "attic-secret");
        // The paused executor queues AsyncTasks instead of running them, so the camera's reply to
        // the manual network request waits until runAll.
        PausedExecutorService link = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(link);   // the camera's answer is held back
        tap(manual, R.id.next_button);
        ShadowDialog.getLatestDialog().onBackPressed();   // back closes the progress dialog
        idle();
        setup.onBackPressed();   // back again leaves the page
        idle();

        // The reply is released only after both backs, so it arrives after the page is gone. The
        // camera still ends up holding the network it was sent.
        link.runAll();   // the camera answers
        link.shutdown();
        idle();
        assertEquals("Attic/attic-secret", camera.wifi());
    }

    /** From the app's start, the phone on the camera's access point, sets up the camera type at row 1; returns the set-up screen. */
    private Activity setUpOnTheCamerasAccessPoint() throws Exception {
        // The phone is put on the access point before the type is picked, so the set-up path opens
        // directly and the tutorial is skipped.
        Activity account = launch();
        tap(account.findViewById(R.id.activity_account_view_pager), R.id.set_up_your_camera_button);
        Activity chooser = next(account);
        onTheCamerasAccessPoint(chooser);
        ((ListView) chooser.findViewById(R.id.camera_model_list)).performItemClick(null, 1, 1);
        Activity setup = awaitNext(chooser);
        return setup;
    }

    /** The phone joins the camera's access point; the stand-in answers for 10.68.68.22 as the HTTP proxy. */
    private void onTheCamerasAccessPoint(Activity chooser) {
        DhcpInfo onCamera = new DhcpInfo();
        // DhcpInfo holds the address as an int with its first octet in the lowest byte. So 10 |
        // 68<<8 | 68<<16 | 22<<24 stands for 10.68.68.22.
        onCamera.gateway = 10 | 68 << 8 | 68 << 16 | 22 << 24;
        shadowOf((WifiManager) chooser.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(onCamera);
        // From here on, requests sent through the proxy reach the camera instead of the cloud
        // server. This lasts until afterTest clears the proxy properties.
        System.setProperty("http.proxyPort", String.valueOf(camera.getPort()));
    }

    /** Names the camera, has it join "Home" with its password, and logs in as demo. */
    private static void nameJoinHomeAndLogIn(Activity setup, String cameraName) throws Exception {
        View wifi = nameAndListNetworks(setup, cameraName);
        ((ListView) wifi.findViewById(R.id.onboard_wireless_network_list)).performItemClick(null, 0, 0);
        // Row 0 is Home, and the password page checks for that name on the next step.
        tap(wifi, R.id.camera_setup_next_button);
        View password = screen(setup, CamSetupNetworkPasswordFragment.class);
        assertEquals("Home", text(password, R.id.camera_setup_ssid));
        type(password, R.id.camera_setup_wireless_password, "home-secret");
        tap(password, R.id.network_password_join_view);
        // existing_user leads to the login page, not to account creation.
        tap(screen(setup, RouterConnectionSuccessFragment.class), R.id.existing_user);

        View login = screen(setup, CamSetupExistingUserLoginFragment.class);
        ((TendNamedNobelEditText) login.findViewById(R.id.username_field)).getEditText().setText("demo");
        type(login, R.id.password_edit, "demo1234");
        // After Continue, the page that follows differs between the callers: either the position
        // tips or the switch page.
        tap(login, R.id.continue_button);
    }

    /** Names the camera; returns the Wi-Fi page once it lists the two networks around the camera. */
    private static View nameAndListNetworks(Activity setup, String cameraName) throws Exception {
        View name = screen(setup, CamSetupNameCameraFragment.class);
        type(name, R.id.camera_setup_name_edit_text, cameraName);
        tap(name, R.id.camera_setup_next_button);
        View wifi = screen(setup, CamSetupWirelessNetworkFragment.class);
        // The list fills asynchronously, so it is polled until both networks are there before the
        // caller picks a row or manual set-up.
        waitFor(() -> ((ListView) wifi.findViewById(R.id.onboard_wireless_network_list)).getCount() == 2);
        return wifi;
    }
}
