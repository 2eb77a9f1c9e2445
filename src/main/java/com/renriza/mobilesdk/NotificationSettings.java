/*
 * Holds a user's push and email notification switches plus a notification filter, bound to the
 * JSON keys "push", "email" and "filter" through Gson annotations. The two switches are boxed
 * Booleans, so a key missing from the JSON leaves them null, and the getters report null as false.
 * clone makes a shallow copy, so the copy and the original refer to the same filter instance.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationSettings implements Cloneable {
    @SerializedName("push")
    @Expose
    private Boolean pushEnabled;
    @SerializedName("email")
    @Expose
    private Boolean emailEnabled;
    @SerializedName("filter")
    @Expose
    private NotificationCapabilities.Filter filter;

    /**
     * Shallow copy through Object.clone: the Boolean fields are immutable, but the filter
     * reference is copied as is. If cloning fails, the stack trace is printed and null is
     * returned.
     */
    @Override
    protected NotificationSettings clone() {
        NotificationSettings clone = null;
        try {
            clone = (NotificationSettings)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
    
    public boolean isPushNotificationEnabled() {
    	// A null field (key absent from the JSON) reads as false.
    	return pushEnabled == null ? false : pushEnabled;
    }

	public void setPushNotificationEnabled(boolean enabled) {
		// A null field counts as different, so the first call always stores a value, even false.
		if (pushEnabled == null || pushEnabled != enabled) {
			pushEnabled = enabled;
		}
	}

	public boolean isEmailNotificationEnabled() {
		return emailEnabled == null ? false : emailEnabled;
	}

	public void setEmailNotificationEnabled(boolean enabled) {
		if (emailEnabled == null || emailEnabled != enabled) {
			emailEnabled = enabled;
		}
	}
	
	public NotificationCapabilities.Filter getFilter() {
		return filter;
	}
	
	public void setFilter(NotificationCapabilities.Filter filter) {
		this.filter = filter;
	}
}
