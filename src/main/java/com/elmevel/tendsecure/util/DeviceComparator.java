package com.elmevel.tendsecure.util;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;

import java.util.Comparator;

/**
 * Comparator class to sort Devices/Cameras by alias.
 * This comparator sorts in the following 3 steps:
 * 1. Online cameras go first
 * 2. My cameras come early
 * 3. By display name, ignoring case; cameras without a display name come first
 */

public class DeviceComparator implements Comparator<String> {

    @Override
    public int compare(String obj1, String obj2) {

        //1. Online cameras go first
        Device device1 = DevicesManager.getInstance().getDeviceByAlias(obj1);
        Device device2 = DevicesManager.getInstance().getDeviceByAlias(obj2);

        // sort by device status
        boolean isDevice1Online = false;
        boolean isDevice2Online = false;

        try {
            isDevice1Online = device1.getStatus().isOnline();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        try {
            isDevice2Online = device2.getStatus().isOnline();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        if (isDevice1Online && !isDevice2Online) {
            return -1;
        } else if (!isDevice1Online && isDevice2Online) {
            return 1;
        }

        // 2.My cameras come early
        boolean isDevice1MyDevice = false;
        boolean isDevice2MyDevice = false;

        try {
            isDevice1MyDevice = device1.isMyDevice();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        try {
            isDevice2MyDevice = device2.isMyDevice();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // Both devices are online or both offline here. Ownership is compared only when both are
        // online.
        if (isDevice1Online && isDevice1MyDevice && !isDevice2MyDevice) {
            return -1;
        } else if (isDevice1Online && !isDevice1MyDevice && isDevice2MyDevice) {
            return 1;
        }

        //3. Sort by display name; cameras without a display name come first
        String displayName1 = null;
        String displayName2 = null;

        // Each name is read in its own try, so a missing device1 does not hide displayName2.
        try {
            displayName1 = device1.getSettings().getDisplayName();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        try {
            displayName2 = device2.getSettings().getDisplayName();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        // Unnamed devices sort before named ones, and names compare case-insensitively.
        if (displayName1 == null && displayName2 == null) {
            return 0;
        } else if (displayName1 != null) {
            return displayName2 == null ? 1 : displayName1.compareToIgnoreCase(displayName2);
        }
        return -1;
    }

}
