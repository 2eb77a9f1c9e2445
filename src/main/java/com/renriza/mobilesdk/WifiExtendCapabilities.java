package com.renriza.mobilesdk;

/**
 * Wi-Fi extender capability ("cap.wifiExtend"). Only its presence is read: a device without it
 * has no extender.
 */
public class WifiExtendCapabilities {
}
