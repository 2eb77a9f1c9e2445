/*
 * Holds one push-notification flag, mapped from the JSON key push, and can be copied with clone.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BattLvNotificationSettings implements Cloneable {

@SerializedName("push")
@Expose
private Boolean pushEnabled;

@Override
protected BattLvNotificationSettings clone() {
    BattLvNotificationSettings clone = null;
    try {
        clone = (BattLvNotificationSettings) super.clone();
    } catch (CloneNotSupportedException e) {
        e.printStackTrace();
    }
    return clone;
}


    /**
     * Returns null until the flag is set or read from JSON, so unboxing it directly can throw.
     */
    public Boolean isPushNotificationEnabled() {
        return pushEnabled;
    }

    public void setPushNotificationEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
    
}
