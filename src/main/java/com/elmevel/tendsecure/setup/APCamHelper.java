package com.elmevel.tendsecure.setup;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Tells whether the phone is on a camera's set-up access point.
 */
public class APCamHelper {

    /**
     * The gateway address of a camera's access point, as DeviceSetupManager checks it.
     */
    public static final String CAMERA_AP_ADDRESS = "10.68.68.22";

    /**
     * True when the Wi-Fi gateway is the camera's access-point address.
     */
    public static boolean checkIsAPCam(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifiManager.getDhcpInfo().gateway;
        // The int holds the address bytes in little-endian order.
        String gatewayAddress = (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "."
                + ((gateway >> 16) & 0xFF) + "." + ((gateway >> 24) & 0xFF);
        return CAMERA_AP_ADDRESS.equals(gatewayAddress);
    }
}
