/*
 * Holds a device service's capabilities for one event type, read from JSON by Gson. Storage data
 * can arrive flat (storageDays, storageSvcEnd, storageInvoiceType) or nested under storage. The
 * three storage getters prefer the nested object whenever it is present and use the flat fields
 * otherwise.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeviceServiceCapabilitiesSimple {
	@Expose
	@SerializedName("eventType")
	private String eventType;
	
	@Expose
	@SerializedName("storageDays")
	private Integer storageDays;
	
	@Expose
	@SerializedName("storageSvcEnd")
	private Date storageServiceEnd;
	
	@Expose
	@SerializedName("storageInvoiceType")
	private String storageInvoiceType;
	
	@Expose
	@SerializedName("storage")
	private StorageCapabilities storageCapabilities;
	
	@Expose
	@SerializedName("notification")
	private NotificationCapabilities notificationCapabilities;

	public String getEventType() {
		return eventType;
	}

	/**
	 * Example: with no storage object and storageDays absent, the result is 0. When the nested
	 * object is present, a flat value such as 7 is ignored and the nested object's days are
	 * returned.
	 */
	public int getStorageDays() {
		return storageCapabilities != null ? storageCapabilities.getStorageDays() : (storageDays == null ? 0 : storageDays);
	}

	public Date getStorageServiceEndTime() {
		return storageCapabilities != null ? storageCapabilities.getServiceEndTime() : storageServiceEnd;
	}

	public String getStorageInvoiceType() {
		return storageCapabilities != null ? storageCapabilities.getInvoiceType() : storageInvoiceType;
	}

	void setStorageServiceEnd(Date storageServiceEnd) {
		this.storageServiceEnd = storageServiceEnd;
	}

	public NotificationCapabilities getNotificationCapabilities() {
		return notificationCapabilities;
	}

	void setNotificationCapabilities(
			NotificationCapabilities notificationCapabilities) {
		this.notificationCapabilities = notificationCapabilities;
	}

	public StorageCapabilities getStorageCapabilities() {
		return storageCapabilities;
	}
	
}
