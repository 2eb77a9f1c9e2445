package com.elmevel.tendsecure.listener;

/**
 * Implemented by the BLE setup fragments. BleCameraSetupActivity forwards BLE connection changes
 * to the fragment in its container and asks it whether to reconnect.
 */
public interface BleCamConnectionListener {
    void onDeviceConnectionChanged(int status, int newState);

    boolean isNeedReconnect();
}
