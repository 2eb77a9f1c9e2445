package com.elmevel.tendsecure.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.mobilesdk.EmailSubscription;

import java.util.List;

/**
 * Body of the camera set-up calls over the access point (name, Wi-Fi, owner login or sign-up).
 * Only the fields a call sets are sent, since Gson leaves out nulls. The keys are those the
 * camera takes over BLE for the same paths.
 */
public class Setup {

    @SerializedName("name") @Expose private String cameraName;
    @SerializedName("description") @Expose private String description;
    @SerializedName("timeZone") @Expose private String timeZone;
    @SerializedName("ssid") @Expose private String ssid;
    @SerializedName("password") @Expose private String password;
    @SerializedName("securityProtocol") @Expose private String securityProtocol;
    @SerializedName("username") @Expose private String userName;
    @SerializedName("email") @Expose private String email;
    @SerializedName("locale") @Expose private String locale;
    @SerializedName("emailLists") @Expose private List<EmailSubscription> emailLists;

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setEmailLists(List<EmailSubscription> emailLists) {
        this.emailLists = emailLists;
    }
}
