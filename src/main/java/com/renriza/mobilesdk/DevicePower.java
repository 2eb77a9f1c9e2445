/*
 * Describes a device's power state: sleep mode, power source, battery and solar readings, the
 * battery threshold named for firmware upgrades, and a shutdown reason. Each enum constant binds
 * to a wire string through @SerializedName. Gson fills the fields from JSON, and package-private
 * setters let code in this package update some of them later.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePower {
	public enum SleepMode {
		@Expose
		@SerializedName("FP")
		FULL_POWER,
		
		@Expose
		@SerializedName("FP_BOOT")
		FULL_POWER_BOOT,
		
		@Expose
		@SerializedName("LPDS")
		LOW_POWER_DEEP_SLEEP;
	}
	
	public enum PowerSource {
		@Expose
		@SerializedName("AC")
		AC,
		
		@Expose
		@SerializedName("BATT")
		BATTERY,
		
		@Expose
		@SerializedName("SOLAR")
		SOLAR,
		
		@Expose
		@SerializedName("SOLAR+BATT")
		SOLAR_PLUS_BATTERY;
	}
	
	/**
	 * No setter exists for shutdownReason, so only deserialization fills it.
	 */
	public enum ShutdownReason {
		@Expose
		@SerializedName("battLow")
		BATTERY_LOW,
		@Expose
		@SerializedName("battOverheat")
		BATTERY_OVERHEAT,
		@Expose
		@SerializedName("battCold")
		BATTERY_COLD;
	}
	
	@Expose
	@SerializedName("sleepMode")
	private SleepMode sleepMode;
	
	@Expose
	@SerializedName("pwrSrc")
	private PowerSource powerSource;
	
	/**
	 * The numeric readings are Integer, so each stays null when its key is missing, and callers
	 * must check before unboxing.
	 */
	@Expose
	@SerializedName("battLv")
	private Integer batteryLevel;
	
	@Expose
	@SerializedName("battChrgMw")
	private Integer batteryChargeMw;
	
	@Expose
	@SerializedName("solarPwrMw")
	private Integer solarPowerMw;
	
	@Expose
	@SerializedName("battLvThFwUpg")
	private Integer batteryLevelThresholdForFirmwareUpgrade;
	
	@Expose
	@SerializedName("shutdownReason")
	private ShutdownReason shutdownReason;
	
	public SleepMode getSleepMode() {
		return sleepMode;
	}

	public PowerSource getPowerSource() {
		return powerSource;
	}

	public Integer getBatteryLevel() {
		return batteryLevel;
	}

	public Integer getBatteryChargeMw() {
		return batteryChargeMw;
	}

	public Integer getSolarPowerMw() {
		return solarPowerMw;
	}

	public Integer getBatteryLevelThresholdForFirmwareUpgrade() {
		return batteryLevelThresholdForFirmwareUpgrade;
	}

	public ShutdownReason getShutdownReason() {
		return shutdownReason;
	}

	void setSleepMode(String sleepMode) {
		this.sleepMode = GsonProvider.getGson().fromJson(sleepMode, SleepMode.class);
	}

	void setPowerSource(String powerSource) {
		this.powerSource = GsonProvider.getGson().fromJson(powerSource, PowerSource.class);
	}

	void setBatteryLevel(Integer batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	void setBatteryChargeMw(Integer batteryChargeMw) {
		this.batteryChargeMw = batteryChargeMw;
	}

	void setBatteryLevelThresholdForFirmwareUpgrade(
			Integer batteryLevelThresholdForFirmwareUpgrade) {
		this.batteryLevelThresholdForFirmwareUpgrade = batteryLevelThresholdForFirmwareUpgrade;
	}
}
