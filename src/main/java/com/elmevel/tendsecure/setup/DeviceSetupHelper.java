package com.elmevel.tendsecure.setup;

import android.content.Context;

import com.renriza.mobilesdk.DeviceSetupManager;

/**
 * Static access to the SDK's DeviceSetupManager for the set-up screens.
 */
public class DeviceSetupHelper {

    private static DeviceSetupManager sDeviceSetupManager;

    /**
     * Created on first use; DeviceSetupManager makes Handlers, so the first call must come from a
     * thread with a Looper (the callers run on the main thread).
     */
    private static synchronized DeviceSetupManager getManager() {
        if (sDeviceSetupManager == null) {
            sDeviceSetupManager = new DeviceSetupManager();
        }
        return sDeviceSetupManager;
    }

    public static boolean bindProcessToWifi(Context context) {
        return getManager().bindProcessToWifi(context);
    }

    public static void unbindProcessFromWifi(Context context) {
        getManager().unbindProcessFromWifi(context);
    }

    /**
     * Detection runs in the background; the listener hears the brand and partner id, or failure.
     */
    public static void detectDevice(Context context, DeviceSetupManager.DeviceDetectionListener listener) {
        getManager().detectDevice(context, listener);
    }
}
