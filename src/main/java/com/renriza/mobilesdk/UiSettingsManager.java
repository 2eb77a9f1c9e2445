/*
 * Keeps UI settings per device for the whole SDK. Retrieval and update each take a fresh request
 * ID from the inherited newRequestId() and hand it, with the listener, to a static
 * UiSettingsRequests. Results reach the cache only through the package-private cacheUiSettings,
 * and getUiSettingsForDevice reads that cache without any network call.
 */
package com.renriza.mobilesdk;

import java.util.Hashtable;

public class UiSettingsManager extends RequestStateStore {
    // Singleton
    private static UiSettingsManager instance = new UiSettingsManager();
    
    /**
     * Static, so every call on the singleton goes through this one object, which is created when
     * the class loads.
     */
    private static UiSettingsRequests requester = new UiSettingsRequests();
    
    // UI settings for a device. Key is device ID.
    private Hashtable<String, UiSettingsForDevice> settingsByDevice = new Hashtable<String, UiSettingsForDevice>();
    
    private UiSettingsManager() {
    };
    
    public static interface UiSettingsForDeviceRetrievalListener extends ApiListener {
        void onUiSettingsForDeviceRetrievalSucceeded(String deviceId);
        
        void onUiSettingsForDeviceRetrievalFailed(String deviceId, int responseCode, ErrorResponse errorResponse);
    }
    
    public static interface UiSettingsForDeviceUpdateListener extends ApiListener {
        void onUiSettingsForDeviceUpdateSucceeded(String deviceId);
        
        void onUiSettingsForDeviceUpdateFailed(String deviceId, int responseCode, ErrorResponse errorResponse);
    }
    
    public static UiSettingsManager getInstance() {
        return instance;
    }
    
    public void retrieveUiSettingsForDevice(String deviceId, UiSettingsForDeviceRetrievalListener listener) {
        String requestId = newRequestId();
        requester.retrieveUiSettingsForDevice(requestId, deviceId, listener);
    }
    
    /**
     * The settings object is passed on as given; this method does not write it to the cache.
     */
    public void updateUiSettingsForDevice(String deviceId, UiSettingsForDevice uiSettings,
            UiSettingsForDeviceUpdateListener listener) {
        String requestId = newRequestId();
        requester.updateUiSettingsForDevice(requestId, deviceId, uiSettings, listener);
    }
    
    public UiSettingsForDevice getUiSettingsForDevice(String deviceId) {
        // Returns null until settings for that device have been cached; a null device ID throws
        // NullPointerException from Hashtable.
        return this.settingsByDevice.get(deviceId);
    }
    
    void cacheUiSettings(String deviceId, UiSettingsForDevice uiSettings) {
        // A null settings object is ignored, so an earlier cached entry for the device stays in
        // place; a non-null one replaces it.
        if (uiSettings != null) {
            this.settingsByDevice.put(deviceId, uiSettings);
        }
    }
}
