package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renriza.im.ServerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import cloud.CloudServer;

/** Sign-in through AuthenticationManager and ConnectionManager against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInTest {
    private CloudServer server;
    private final int[] result = {0};   // 1 = succeeded, else the failure code

    private final AuthenticationManager.OnLoginFinishedListener listener = new AuthenticationManager.OnLoginFinishedListener() {
        @Override public void onLoginSucceeded() { result[0] = 1; }
        @Override public void onLoginFailed(int code) { result[0] = code; }
    };

    @Before
    public void start() throws Exception {
        server = CloudServer.start(0);
        AuthenticationManager.init();
    }

    @After
    public void stop() {
        AuthenticationManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void goodLoginGivesTheSessionThatTheRestApiAccepts() {
        login(server.getUrl(), CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);
        assertEquals(1, result[0]);
        assertTrue(AuthenticationManager.getInstance().isLoggedIn());
        assertEquals(server.getUrl() + "/cxs/api", ServerManager.getRestAPIBaseUrl());
        assertEquals(1, server.getStore().sessionCount(CloudServer.SEED_USER));
        // GET /devices with that sid fills the device list, the shared camera included
        waitFor(() -> DevicesManager.getInstance().getDeviceByAlias("grandma:minion2001") != null);
    }

    @Test
    public void badCredentialsAndAnUnreachableBrokerFail() throws Exception {
        login(server.getUrl(), CloudServer.SEED_USER, "wrong");
        assertEquals(502, result[0]);

        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        result[0] = 0;
        login("http://127.0.0.1:" + closedPort, CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);
        assertEquals(-1, result[0]);
    }

    @Test
    public void kickOutLogsTheAppOutAndEndsTheSession() {
        final AuthenticationManager.LogoutReason[] reason = new AuthenticationManager.LogoutReason[1];
        AuthenticationManager.getInstance().setLogoutListener(new AuthenticationManager.OnLogoutFinishedListener() {
            @Override public void onLogoutSucceeded(AuthenticationManager.LogoutReason r) { reason[0] = r; }
            @Override public void onLogoutFailed() { }
            @Override public void onLogoutFailed(AuthenticationManager.LogoutFailureReason r) { }
        });
        login(server.getUrl(), CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);

        server.kickOut(CloudServer.SEED_USER);
        waitFor(() -> reason[0] == AuthenticationManager.LogoutReason.KICK_OUT);
        assertEquals(0, server.getStore().sessionCount(CloudServer.SEED_USER));
        AuthenticationManager.getInstance().setLogoutListener(null);
    }

    @Test
    public void statusPushReachesTheDeviceUpdateListener() {
        login(server.getUrl(), CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);
        waitFor(() -> DevicesManager.getInstance().getDeviceByAlias("demo:stuart1002") != null);
        final String[] updated = new String[1];
        DevicesManager.getInstance().setDeviceUpdateListener(new DevicesManager.DeviceUpdateListener() {
            @Override public void onDeviceUpdated(String deviceId) { updated[0] = deviceId; }
            @Override public void onDeviceUpdateFailed(int errorType, ErrorResponse errorResponse) { }
        });

        server.setCameraOnline("cam-1002", true);
        waitFor(() -> "cam-1002".equals(updated[0]));
        assertTrue(DevicesManager.getInstance().getDeviceByAlias("demo:stuart1002").getStatus().isOnline());
    }

    private void login(String url, String user, String password) {
        AuthenticationManager.getInstance().login(url, user, password, listener);
        waitFor(() -> result[0] != 0);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
