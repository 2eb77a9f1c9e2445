/*
 * Gson model for a setup check reply, holding statusCode and success as strings; there are only
 * getters, so the fields are filled by deserialization.
 */
package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupCheckResp {
    @SerializedName("statusCode")
    @Expose
    private String statusCode;
    @SerializedName("success")
    @Expose
    private String success;

    public String getStatusCode() {
        return statusCode;
    }

    public String getSuccess() {
        return success;
    }

}
