package com.elmevel.tendsecure.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wi-Fi body for WEP networks: like Setup's Wi-Fi fields plus whether the WEP key is open or
 * shared.
 */
public class Setup1 {

    @SerializedName("ssid") @Expose private String ssid;
    @SerializedName("password") @Expose private String password;
    @SerializedName("securityProtocol") @Expose private String securityProtocol;
    @SerializedName("wepOpen") @Expose private boolean wepOpen;

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setWepOpen(boolean wepOpen) {
        this.wepOpen = wepOpen;
    }
}
