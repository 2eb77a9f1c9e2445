/*
 * Lists the access levels a device grant can carry. Gson maps each constant to and from the
 * lower-case string in @SerializedName, and getValue returns that same string.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum DeviceAccessType {
	@Expose
	@SerializedName("live")
	LIVE("live") ,
	
	@Expose
    @SerializedName("event")
    EVENT("event") ,
    
	@Expose
    @SerializedName("manage")
    MANAGE("manage") ,
    
	@Expose
    @SerializedName("admin")
    ADMIN("admin");
	
    private final String value;

    DeviceAccessType(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
