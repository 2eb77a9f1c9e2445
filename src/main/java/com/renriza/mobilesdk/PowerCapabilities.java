package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Power capabilities ("pwr"). The battery-level notification capability mirrors the settings key
 * pwr.battLvNotification.
 */
public class PowerCapabilities {

    @Expose
    @SerializedName("battLvNotification")
    private NotificationCapabilities battLvNotificationCapabilities;

    public NotificationCapabilities getBattLvNotificationCapalities() {
        return battLvNotificationCapabilities;
    }
}
