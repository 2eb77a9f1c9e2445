/*
 * Describes one user's access to one device as read from or written to JSON: the access record ID,
 * device ID, user ID, access type, expiration and status. The record ID has only a getter, so it
 * is filled only from parsed JSON, while every other field can also be set directly.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAccess {
    @Expose
    @SerializedName("id")
    private String accessId;
    
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    
    @Expose
    @SerializedName("userId")
    private String userId;
    
    @Expose
    @SerializedName("accessType")
    private DeviceAccessType accessType;
    
    /**
     * Kept as the raw "expirationDttm" string; no date parsing happens in this class.
     */
    @Expose
    @SerializedName("expirationDttm")
    private String expirationDttm;
    
    /**
     * A free-form string, and this class places no limit on its values.
     */
    @Expose
    @SerializedName("status")
    private String status;
    
    /**
     * Leaves every field null until Gson or the setters fill it.
     */
    public UserAccess() {}
    
    public String getId() {
        return accessId;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public DeviceAccessType getAccessType() {
        return this.accessType;
    }
    
    public void setAccessType(DeviceAccessType accessType) {
        this.accessType = accessType;
    }
    
    public String getExpirationDttm() {
        return this.expirationDttm;
    }
    
    public void setExpirationDttm(String expirationDttm) {
        this.expirationDttm = expirationDttm;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
}
