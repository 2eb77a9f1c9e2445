/*
 * Holds one privacy rule for a device: the access type it covers, its privacy level and a status
 * string, serialized by Gson under the names in @SerializedName. The id has no setter, so it comes
 * only from deserialization. Public setters let callers change the device, access type, level and
 * status.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePrivacy {
	
	@Expose
    @SerializedName("id")
    private String id;
	
	@Expose
    @SerializedName("deviceId")
	private String deviceId;
	
	@Expose
    @SerializedName("accessType")
	private DeviceAccessType accessType;
	
	@Expose
    @SerializedName("privacyLevel")
	private DevicePrivacyLevel privacyLevel;
	
	@Expose
    @SerializedName("status")
	private String status;

	public String getId() {
		return id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public DeviceAccessType getAccessType() {
		return accessType;
	}

	public void setAccessType(DeviceAccessType accessType) {
		this.accessType = accessType;
	}

	public DevicePrivacyLevel getPrivacyLevel() {
		return privacyLevel;
	}

	public void setPrivacyLevel(DevicePrivacyLevel privacyLevel) {
		this.privacyLevel = privacyLevel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
