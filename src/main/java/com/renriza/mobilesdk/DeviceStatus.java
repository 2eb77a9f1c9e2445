/*
 * Holds a device's online, firmware-upgrade and power state, filled by Gson from the online,
 * upgradeInProgress and pwr keys or from a bit mask through applyStatusFlags. The boolean getters
 * treat null as false. afterFirmwareUpdate stays set once any upgrade is seen and is cleared only
 * through setIsAfterFirmwareUpdate.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceStatus {

    @Expose
    @SerializedName("online")
    private Boolean online;

    @Expose
    @SerializedName("upgradeInProgress")
    private Boolean firmwareUpgradeInProgress;

    @Expose
    @SerializedName("pwr")
    private DevicePower power;

    private boolean afterFirmwareUpdate = false; // tracked locally, not serialized
    
    public boolean isOnline() {
        return online == null ? false : online.booleanValue();
    }

    public boolean isFirmwareUpgradeInProgress() {
        return firmwareUpgradeInProgress == null ? false : firmwareUpgradeInProgress.booleanValue();
    }
    
    public void setFirmwareUpdateInProgress(boolean upgradeInProgress) {
        firmwareUpgradeInProgress = upgradeInProgress;

        // remember the update for later screen refreshing
        if (upgradeInProgress) {
            afterFirmwareUpdate = true;
        }
    }
    
    /**
     * Bit 0x01 set means offline and clear means online; bit 0x80000 sets the upgrade flags. Flags
     * 0x80001 give offline with an upgrade running, while 0 leaves afterFirmwareUpdate unchanged.
     */
    void applyStatusFlags(int statusFlags) {
        if ((statusFlags & 0x01) != 0x00) {
            online = false;
        } else {
        	online = true;
        }
        if ((statusFlags & 0x80000) != 0x00) {
        	firmwareUpgradeInProgress = true;
            afterFirmwareUpdate = true;
        }
        else {
        	firmwareUpgradeInProgress = false;
        }
    }
    
    public boolean isAfterFirmwareUpdate() {
        return afterFirmwareUpdate;
    }
    
    public void setIsAfterFirmwareUpdate(boolean afterUpdate) {
        afterFirmwareUpdate = afterUpdate;
    }
    
    public DevicePower getPower() {
        return power;
    }
  
    void setPower(DevicePower pwr) {
        power = pwr;
    }

}
