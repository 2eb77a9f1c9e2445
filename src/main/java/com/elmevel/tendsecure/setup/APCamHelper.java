package com.elmevel.tendsecure.setup;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.elmevel.tendsecure.util.Constants;

/**
 * Tells whether the phone is on a camera's set-up access point.
 */
public class APCamHelper {

    /**
     * True when the Wi-Fi gateway is the camera's access-point address.
     */
    public static boolean checkIsAPCam(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifiManager.getDhcpInfo().gateway;
        // The int holds the address bytes in little-endian order.
        String gatewayAddress = (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "."
                + ((gateway >> 16) & 0xFF) + "." + ((gateway >> 24) & 0xFF);
        return Constants.TEND_WIFI_GATEWAY.equals(gatewayAddress);
    }
}
