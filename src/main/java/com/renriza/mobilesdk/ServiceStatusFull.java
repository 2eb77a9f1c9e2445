/*
 * Builds a device's full service status from a JSON object. populateFromJson reads the device ID
 * and hands the two entries under "current" to the shared Gson instance, and the getters then
 * expose the results.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

/**
 * Full service status of a device.
 * <pre>
 * "deviceId": "00-00-00-00",
 * "current": {
 *   "HIGHLIGHT_VIDEO": {
 *     ...
 *   },
 *   "CAM_FD_CLOUD_FR": {
 *     ...
 *   }
 * }
 * </pre>
 */
public class ServiceStatusFull {
	private String deviceId;
	private HighlightServiceStatus highlightServiceStatus;
	private FdfrServiceStatus fdfrServiceStatus;
	
	/**
	 * Any parse failure, such as a missing "deviceId" or a "current" that is not an object, is
	 * printed and swallowed. Fields set before the failure keep their values and the rest stay
	 * null, and a missing service key simply yields null for that status.
	 */
	void populateFromJson(JsonObject jsonServiceStatusFull) {
		if (jsonServiceStatusFull != null) {
			try {
				this.deviceId = jsonServiceStatusFull.get("deviceId").getAsString();
				JsonObject jsonCurrent = jsonServiceStatusFull.getAsJsonObject("current");
				if (jsonCurrent != null) {
					this.highlightServiceStatus = GsonProvider.getGson().fromJson(jsonCurrent.get("HIGHLIGHT_VIDEO"), HighlightServiceStatus.class);
					this.fdfrServiceStatus = GsonProvider.getGson().fromJson(jsonCurrent.get("CAM_FD_CLOUD_FR"), FdfrServiceStatus.class);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public HighlightServiceStatus getHighlightServiceStatus() {
		return this.highlightServiceStatus;
	}
	
	public FdfrServiceStatus getFdfrServiceStatus() {
		return this.fdfrServiceStatus;
	}
}
