package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One error reported by the camera, over BLE or in an access-point reply. The code is also read
 * from "code", the key the cloud uses for the same item.
 */
public class ErrorItem {

    @SerializedName(value = "errorCode", alternate = {"code"})
    @Expose
    private String errorCode;
    @SerializedName("descr")
    @Expose
    private String descr;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
