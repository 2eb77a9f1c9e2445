/*
 * Holds a device's configuration, mapped by Gson through @SerializedName: display name, time zone,
 * the p2pAes string, and nested camera, mic, speaker, Wi-Fi extender, doorbell, light, sharing and
 * power settings. clone yields a copy whose nested objects are separate clones, so changes to the
 * copy do not reach the original. The name and time zone setters ignore null, while the nested
 * setters store whatever they receive.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettings implements Cloneable {

	@Expose
	@SerializedName("displayName")
	private String displayName;
	
	@Expose
	@SerializedName("timeZone")
	private String timezone;
	
	@Expose
	@SerializedName("p2pAes")
	private String aesKey;
	
	@Expose
	@SerializedName("cam")
	private CamSettings camSettings;
	
	@Expose
	@SerializedName("mic")
	private MicSettings micSettings;
	
	@Expose
	@SerializedName("spk")
	private SpeakerSettings speakerSettings;
	
	@Expose
	@SerializedName("wifiExtend")
	private WifiExtenderSettings wifiExtenderSettings;

	@Expose
	@SerializedName("doorbell")
	private DoorbellSettings doorbellSettings;

	@Expose
	@SerializedName("lightList")
	private List<LightSettings> lightsSettings;
	
	@Expose
	@SerializedName("sharing")
	private Sharing sharing;

	@Expose
	@SerializedName("pwr")
	private PowerSettings powerSettings;

	@Override
	protected DeviceSettings clone() {
		DeviceSettings cloned = null;
		try {
			cloned = (DeviceSettings) super.clone();
			if (cloned != null) {
				if (this.camSettings != null)
					cloned.camSettings = this.camSettings.clone();
				if (this.micSettings != null)
					cloned.micSettings = this.micSettings.clone();
				if (this.speakerSettings != null)
					cloned.speakerSettings = this.speakerSettings.clone();
				if (this.wifiExtenderSettings != null)
					cloned.wifiExtenderSettings = this.wifiExtenderSettings.clone();
				if (this.doorbellSettings != null)
					cloned.doorbellSettings = this.doorbellSettings.clone();
				if (this.sharing != null)
					cloned.sharing = this.sharing.clone();
				// Rebuilds the list item by item, so the copy shares neither the list nor its
				// elements. A null entry would throw NullPointerException from ls.clone().
				if (this.lightsSettings != null) {
					cloned.lightsSettings = new ArrayList<>();
					for (LightSettings ls : this.lightsSettings)
						cloned.lightsSettings.add(ls.clone());
				}
				if (this.powerSettings != null)
					cloned.powerSettings = this.powerSettings.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cloned;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * A null argument leaves the current name in place and any other value replaces it, so the
	 * name cannot be cleared through this setter.
	 */
	public void setDisplayName(String displayName) {
		if (displayName != null && !displayName.equals(this.displayName))
			this.displayName = displayName;
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * Follows the same rule as setDisplayName: null keeps the current time zone.
	 */
	public void setTimezone(String timezone) {
		if (timezone != null && !timezone.equals(this.timezone))
			this.timezone = timezone;
	}

	public String getAesKey() {
		return aesKey;
	}

	void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}

	public CamSettings getCamSettings() {
		return camSettings;
	}

	void setCamSettings(CamSettings camSettings) {
		this.camSettings = camSettings;
	}

	public DoorbellSettings getDoorbellSettings() {
		return doorbellSettings;
	}

	void setDoorbellSettings(DoorbellSettings doorbellSettings) {
		this.doorbellSettings = doorbellSettings;
	}

	/**
	 * Returns the live list, so adding or removing entries here changes this settings object.
	 */
	public List<LightSettings> getLightsSettings() {
		return lightsSettings;
	}

	void setLightsSettings(List<LightSettings> lightSettings) {
		this.lightsSettings = lightSettings;
	}

	public MicSettings getMicSettings() {
		return micSettings;
	}

	void setMicSettings(MicSettings micSettings) {
		this.micSettings = micSettings;
	}

	public SpeakerSettings getSpeakerSettings() {
		return speakerSettings;
	}

	void setSpeakerSettings(SpeakerSettings speakerSettings) {
		this.speakerSettings = speakerSettings;
	}

	public WifiExtenderSettings getWifiExtenderSettings() {
		return wifiExtenderSettings;
	}

	void setWifiExtenderSettings(WifiExtenderSettings wifiExtenderSettings) {
		this.wifiExtenderSettings = wifiExtenderSettings;
	}

	public Sharing getSharing() {
		return sharing;
	}

	/**
	 * Unlike the other nested setters, setSharing and setPowerSettings are public. Passing null
	 * clears the field.
	 */
	public void setSharing(Sharing sharing) {
		this.sharing = sharing;
	}

	public PowerSettings getPowerSettings() {
		return powerSettings;
	}

	public void setPowerSettings(PowerSettings pwr) {
		this.powerSettings = pwr;
	}
}
