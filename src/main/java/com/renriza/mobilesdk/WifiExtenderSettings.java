package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings related to Wi-Fi extenders.
 */

public class WifiExtenderSettings implements Cloneable {

    @Expose
    @SerializedName("enabled")
    private Boolean enabled;


    /**
     * A shallow copy suffices because the only field is an immutable Boolean.
     */
    @Override
    protected WifiExtenderSettings clone() {
        WifiExtenderSettings clone;
        try {
            clone = (WifiExtenderSettings)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }
        return clone;
    }

    /**
     * Indicates whether or not the Wi-Fi extender is enabled.
     * @return True if the Wi-Fi extender is enabled. False otherwise.
     */
    public boolean isEnabled() { return enabled == null ? false : enabled; }

    /**
     * Sets whether or not the Wi-Fi extender is enabled.
     * @param enabled Set to true to enable the Wi-Fi extender. False to disable.
     */
    public void setEnabled(boolean enabled) {
        // The Boolean is unboxed for the comparison, so this compares values. Before the first
        // set, isEnabled reads false.
        if(this.enabled == null || this.enabled != enabled){
            this.enabled = enabled;
        }
    }

}
