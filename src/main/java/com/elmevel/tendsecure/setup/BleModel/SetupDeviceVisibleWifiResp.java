/*
 * Gson model for a visible Wi-Fi reply: the current network name and a list of VisibleWifiItem
 * entries, with setters so it can also be built in code. The list stays null until it is set or
 * deserialized.
 */
package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetupDeviceVisibleWifiResp {

    @SerializedName("current")
    @Expose
    private String current;
    @SerializedName("list")
    @Expose
    private List<VisibleWifiItem> list = null;

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public List<VisibleWifiItem> getList() {
        return list;
    }

    public void setList(List<VisibleWifiItem> list) {
        this.list = list;
    }

}
