package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /devices/{id}/hw/firmwareInfo. upgradeAvailable is null when the firmware is up to
 * date.
 */
public class FirmwareInfo {

    @Expose
    @SerializedName("currentVersion")
    private String currentVersion;

    @Expose
    @SerializedName("upgradeAvailable")
    private FirmwareUpgradeAvailable upgradeAvailable;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public FirmwareUpgradeAvailable getUpgradeAvailable() {
        return upgradeAvailable;
    }
}
