/*
 * Signs in through AuthenticationManager at a local address where nothing listens, and expects the
 * login listener to report failure code -1. The manager is initialised before each test and logged
 * out after it. A local waitFor idles the main looper until the listener has written a result. The
 * credentials are CloudServer's seed user and password.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

/** Sign-in through AuthenticationManager and ConnectionManager when the broker can't be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInTest {
    /**
     * 0 means no answer yet, so login's wait ends on any callback, success or failure.
     */
    private final int[] result = {0};   // 1 = succeeded, else the failure code

    private final AuthenticationManager.OnLoginFinishedListener listener = new AuthenticationManager.OnLoginFinishedListener() {
        @Override public void onLoginSucceeded() { result[0] = 1; }
        @Override public void onLoginFailed(int code) { result[0] = code; }
    };

    @Before
    public void start() {
        // Runs before each test, ahead of any getInstance call.
        AuthenticationManager.init();
    }

    @After
    public void stop() {
        // Runs after each test, even one that failed.
        AuthenticationManager.getInstance().logout();
    }

    @Test
    public void anUnreachableBrokerFails() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        login("http://127.0.0.1:" + closedPort, CloudServer.SEED_USER, CloudServer.SEED_PASSWORD);
        // The listener must receive -1 when the broker cannot be reached.
        assertEquals(-1, result[0]);
    }

    private void login(String url, String user, String password) {
        AuthenticationManager.getInstance().login(url, user, password, listener);
        waitFor(() -> result[0] != 0);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // Boolean.TRUE.equals treats a null result as false, so the loop keeps going.
            while (!Boolean.TRUE.equals(condition.call())) {
                // The timeout is checked before each round and fails with "timed out" once 10000
                // ms have passed.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // The AssertionError from the timeout is an Error, not an Exception, so it passes
            // through unwrapped; other exceptions, such as InterruptedException from sleep, are
            // wrapped.
            throw new AssertionError(e);
        }
    }
}
