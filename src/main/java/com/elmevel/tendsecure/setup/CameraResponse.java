package com.elmevel.tendsecure.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elmevel.tendsecure.setup.BleModel.ErrorItem;

import java.util.List;

/**
 * The camera's JSON reply to a set-up call over its access point: the setup/check flag, or the
 * errors of a failed call.
 */
public class CameraResponse {

    @SerializedName("check") @Expose private boolean check;
    @SerializedName("errors") @Expose private List<ErrorItem> errors;

    public boolean isCheck() {
        return check;
    }

    public List<ErrorItem> getErrors() {
        return errors;
    }
}
