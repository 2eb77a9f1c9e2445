/*
 * Groups a device service's notification and storage settings and produces deep copies of them.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceServiceSettings implements Cloneable {

	@Expose
	@SerializedName("notification")
	private NotificationSettings notificationSettings;
	
	@SerializedName("storage")
	private StorageSettings storageSettings;

	@Override
	protected DeviceServiceSettings clone() {
		DeviceServiceSettings cloned = null;
		try {
			cloned = (DeviceServiceSettings) super.clone();
			if (cloned != null) {
				if (this.notificationSettings != null)
					cloned.notificationSettings = this.notificationSettings.clone();
				if (this.storageSettings != null)
					cloned.storageSettings = this.storageSettings.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cloned;
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}

	public void setNotificationSettings(NotificationSettings notificationSettings) {
		this.notificationSettings = notificationSettings;
	}
}
