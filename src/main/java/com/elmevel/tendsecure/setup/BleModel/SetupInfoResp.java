/*
 * Gson model for a setup info reply, with getters for device model, system model, partner ID and
 * server domain. There are no setters, so the fields are filled only by deserialization, and any
 * key missing from the JSON leaves its field null.
 */
package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupInfoResp {

    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;
    @SerializedName("systemModel")
    @Expose
    private String systemModel;
    @SerializedName("partnerId")
    @Expose
    private String partnerId;
    @SerializedName("serverDomain")
    @Expose
    private String serverDomain;

    public String getDeviceModel() {
        return deviceModel;
    }


    public String getPartnerId() {
        return partnerId;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    public String getSystemModel() {
        return systemModel;
    }

}
