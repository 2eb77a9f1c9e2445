package com.renriza.mobilesdk;

/**
 * The CAM_FD_CLOUD_FR entry of a device's full service status. Callers only test it for null:
 * its presence means face detection and recognition are enabled for the device.
 */
public class FdfrServiceStatus {

    public FdfrServiceStatus() {
    }
}
