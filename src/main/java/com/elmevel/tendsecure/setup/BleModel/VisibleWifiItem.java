/*
 * Gson model for one Wi-Fi network in a visible-network list, holding its SSID, strength, security
 * flag and protocol. The boxed Integer and Boolean fields stay null when the JSON leaves them out.
 * isTendProductSsid checks the SSID against the name prefixes held in the private enum
 * TendProductName.
 */
package com.elmevel.tendsecure.setup.BleModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisibleWifiItem {

    @SerializedName("ssid")
    @Expose
    private String ssid;
    @SerializedName("strength")
    @Expose
    private Integer strength;
    @SerializedName("secure")
    @Expose
    private Boolean secure;
    @SerializedName("securityProtocol")
    @Expose
    private String securityProtocol;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Integer getStrength() {
        return strength;
    }

    public void setStrength(Integer strength) {
        this.strength = strength;
    }

    public Boolean getSecure() {
        return secure;
    }

    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    public String getSecurityProtocol() {
        return securityProtocol;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    /**
     * Returns true when the SSID starts with any enum prefix, ignoring case; a null SSID gives
     * false. For example, "lynxpro_1234" lowercases to match the "LynxPro" prefix, so the result
     * is true.
     */
    public boolean isTendProductSsid(){
        boolean bTendSsid= false;
        if (this.ssid != null) {
            for (TendProductName tendProd : TendProductName.values()) {
                if (this.ssid.toLowerCase().startsWith(tendProd.getValue().toLowerCase())) {
                    bTendSsid= true;
                    break;
                }
            }
        }
        return bTendSsid;

    }

    /**
     * Prefixes that mark an SSID as a product network; isTendProductSsid is the only code here
     * that reads them.
     */
    private enum TendProductName {

        STUART("StuartCam"),
        LYNX_INDOOR("LynxIndoor"),
        LYNX_SOLAR("LynxSolar"),
        LYNX_PRO("LynxPro");

        private String value;

        TendProductName(String value){
            this.value= value;
        }

        String getValue(){
            return this.value;
        }
    }
}
