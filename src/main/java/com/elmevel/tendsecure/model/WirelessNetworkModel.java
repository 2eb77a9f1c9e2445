/*
 * Describes one Wi-Fi network. Its two constructors fill different subsets of fields: one takes a
 * ScanResult with level and capabilities, the other takes a security protocol string. Any field
 * the chosen constructor skips stays null, false or 0, and only the scan result can change
 * afterwards.
 */
package com.elmevel.tendsecure.model;

import android.net.wifi.ScanResult;

public class WirelessNetworkModel {

    private String mSecurityProtocol;

    public String getSecurityProtocol() {
        return mSecurityProtocol;
    }

    private int mSignalStrength;

    private String mNetworkSsid;

    private String mCapabilities;

    private boolean mIsSecure;

    private int mLevel;

    private ScanResult mScanResult;

    /**
     * Leaves mSecurityProtocol null, so getSecurityProtocol returns null for models built here.
     */
    public WirelessNetworkModel(ScanResult scanResult, String sSSID, boolean secure, int strength, int level, String capabilities) {
        mSignalStrength = strength;
        mCapabilities = capabilities;
        mNetworkSsid = sSSID;
        mScanResult = scanResult;
        mIsSecure = secure;
        mLevel = level;
    }

    /**
     * Leaves the scan result and capabilities null and the level 0, so getLevel returns 0 for
     * models built here.
     */
    public WirelessNetworkModel(String sSSID, boolean secure, int strength, String securityProtocol) {
        mSecurityProtocol = securityProtocol;
        mSignalStrength = strength;
        mNetworkSsid = sSSID;
        mIsSecure = secure;
    }


    public String getNetworkSsid() {
        return mNetworkSsid;
    }

    public boolean isSecure() {
        return mIsSecure;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public String getCapabilities() {
        return mCapabilities;
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    public void setScanResult(ScanResult mScanResult) {
        this.mScanResult = mScanResult;
    }
}
