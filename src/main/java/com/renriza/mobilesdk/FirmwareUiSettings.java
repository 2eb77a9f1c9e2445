package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Firmware part of the per-device UI settings ("fw"): when the user was last reminded of an
 * important upgrade.
 */
public class FirmwareUiSettings {

    @Expose
    @SerializedName("impRmdDttm")
    private Date impRmdDttm;

    public FirmwareUiSettings() {}

    public Date getImpRmdDttm() {
        return impRmdDttm;
    }

    public void setImpRmdDttm(Date impRmdDttm) {
        this.impRmdDttm = impRmdDttm;
    }
}
