package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Network state of a device ("net"); the interface details are under "eth".
 */
public class DeviceNetwork {

    @Expose
    @SerializedName("eth")
    private DeviceNetworkEth ethernet;

    public DeviceNetworkEth getEthernet() {
        return ethernet;
    }
}
