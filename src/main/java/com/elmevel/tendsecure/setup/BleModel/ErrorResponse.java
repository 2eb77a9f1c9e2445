package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a BLE reply whose statusCode is not 200: {"errors":[...]}.
 */
public class ErrorResponse {

    @SerializedName("errors")
    @Expose
    private List<ErrorItem> errors;

    public List<ErrorItem> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorItem> errors) {
        this.errors = errors;
    }
}
