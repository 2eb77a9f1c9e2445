/*
 * Gson model for the visible Wi-Fi reply that SetupManager builds in its SETUP_VISIBLE_WIFI case:
 * the current network and the networks under the JSON key "list", each read into the inner
 * VisibleWifi class.
 */
package com.elmevel.tendsecure.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetupVisibleWifi {

    @SerializedName("current") @Expose private String current;
    @SerializedName("list") @Expose private List<VisibleWifi> visibleWifiList;

    public String getCurrent() {
        return current;
    }
    public List<VisibleWifi> getVisibleWifiList() {
        return visibleWifiList;
    }

    public class VisibleWifi {

        @SerializedName("ssid") @Expose private String ssid;
        /**
         * strength and secure are primitives, so a network whose JSON lacks those keys reads as 0
         * and false rather than null.
         */
        @SerializedName("strength") @Expose private int strength;
        @SerializedName("secure") @Expose private boolean secure;
        @SerializedName("securityProtocol") @Expose private String securityProtocol;

        public String getSSID() {
            return ssid;
        }
        public int getStrength() {
            return strength;
        }
        public boolean getSecure() {
            return secure;
        }
        public String getSecurityProtocol() {
            return securityProtocol;
        }

    }
}
