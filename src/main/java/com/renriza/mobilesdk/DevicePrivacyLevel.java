/*
 * Enumerates the privacy levels a rule can hold. Gson uses the @SerializedName strings, and
 * getValue returns the same text; for example, ALL_USERS gives allUsers.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum DevicePrivacyLevel {
	@Expose
	@SerializedName("owner")
	OWNER("owner"),
	
	@Expose
	@SerializedName("normal")
    NORMAL("normal"),
    
	@Expose
	@SerializedName("allUsers")
    ALL_USERS("allUsers"),
    
	@Expose
	@SerializedName("world")
    WORLD("world");
	
    private final String value;

    DevicePrivacyLevel(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
