/*
 * Holds the "hw" section of device JSON. Brand, model, platform and firmware version are set only
 * by parsing, while a package-private setter can also replace the firmware info object.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Hardware of a device ("hw"). firmwareInfo is also filled from the firmware info request.
 */
public class DeviceHardware {

    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("fwVersion")
    private String firmwareVersion;

    @Expose
    @SerializedName("firmwareInfo")
    private FirmwareInfo firmwareInfo;

    /**
     * Package-private; outside callers read the brand through DeviceInfo.getBrandName, which
     * returns null when the device has no hardware object.
     */
    String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    /**
     * Replaces the firmware info as a whole; DeviceInfo.getNewFirmwareVersion reads the upgrade it
     * offers.
     */
    void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }
}
