/*
 * Holds a Gson-bound snapshot of a device network interface: MAC, local, UPnP and global addresses
 * and ports, plus network name and strength. The setters are package-private, so outside this
 * package the object is read-only.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceNetworkEth {

	@Expose
	@SerializedName("mac")
	private String macAddress;
	
	@Expose
	@SerializedName("lip")
	private String localIp;
	
	@Expose
	@SerializedName("lport")
	private Integer localPort;
	
	@Expose
	@SerializedName("uip")
	private String upnpIp;
	
	@Expose
	@SerializedName("uport")
	private Integer upnpPort;
	
	@Expose
	@SerializedName("gip")
	private String globalIp;
	
	@Expose
	@SerializedName("wifiName")
	private String networkName;
	
	@Expose
	@SerializedName("wifiStrength")
	private Integer strength;

	public String getMacAddress() {
		return macAddress;
	}

	void setMacAddress(String mac) {
		macAddress = mac;
	}

	public String getLocalIp() {
		return localIp;
	}

	void setLocalIp(String lip) {
		localIp = lip;
	}

	/**
	 * Reports a missing port as 0, and getUpnpPort does the same.
	 */
	public int getLocalPort() {
		return localPort == null ? 0 : localPort;
	}

	void setLocalPort(Integer lport) {
		localPort = lport;
	}

	public String getUpnpIp() {
		return upnpIp;
	}

	void setUpnpIp(String uip) {
		upnpIp = uip;
	}

	public int getUpnpPort() {
		return upnpPort == null ? 0 : upnpPort;
	}

	void setUpnpPort(Integer uport) {
		upnpPort = uport;
	}

	public String getGlobalIp() {
		return globalIp;
	}

	void setGlobalIp(String gip) {
		globalIp = gip;
	}

	public String getNetworkName() {
		return networkName;
	}

	void setNetworkName(String name) {
		networkName = name;
	}

	/**
	 * Returns Integer rather than int, so callers must handle null when the key was absent from
	 * the JSON.
	 */
	public Integer getStrength() {
		return strength;
	}

	void setStrength(Integer strength) {
		this.strength = strength;
	}
	
	
}
