package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The camera's name and time zone, as sent with and read from setup/device/settings.
 */
public class SetupDeviceSettings {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("timeZone")
    @Expose
    private String timeZone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
