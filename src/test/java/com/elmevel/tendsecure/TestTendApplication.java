package com.elmevel.tendsecure;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.elmevel.tendsecure.application.ApplicationCallBackHandler;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.renriza.im.ConnectionManager;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.FriendsManager;

import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cloud.CloudServer;

/**
 * The app as tests run it: before it starts, a fresh stand-in cloud is started on a free port of
 * 127.0.0.1 and the app's server setting points at it, as the server dialog would write it.
 * HTTP goes through the stand-in as the JVM's proxy, so that a test can point a fixed address
 * (a camera's access point) at another stand-in by the proxy port. The decoder benchmark result
 * counts as saved, as on any start after the first.
 * As in a new process, the count of screens in the foreground, the device cache (with its
 * listener) and the friends start empty.
 */
public class TestTendApplication extends TendApplication implements TestLifecycleApplication {
    public static CloudServer server;

    @Override
    public void onCreate() {
        // -Dtend.server=http://127.0.0.1:PORT points the app at a stand-in that runs on its own
        String url = System.getProperty("tend.server");
        try {
            if (url == null) {
                server = CloudServer.start(0);
                url = server.getUrl();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Uri.parse(url).getPort()));
        System.setProperty("http.nonProxyHosts", "");
        // the phone is on its home Wi-Fi (not a camera's access point)
        shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        SharedPrefsHelper.setTendServer(this, url);
        SharedPrefsHelper.setFps720p(this, 30);
        SharedPrefsHelper.setFpsVGA(this, 30);
        try {
            for (Class<?> singleton : new Class<?>[] {ApplicationCallBackHandler.class, DevicesManager.class}) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FriendsManager.getInstance().clear();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().signOut();
        }
        ServerManager.reset();
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }
}
