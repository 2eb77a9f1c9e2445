/*
 * Retrieves and updates per-device UI settings. Each request method registers a PendingRequest
 * under the caller's tag before sending. An update also records the settings it sends in
 * pendingDeviceUpdates under that tag. When the update succeeds, onResponseReceived caches that
 * recorded object rather than parsing the response body. The handler makes no callback at all when
 * the response, the registered request, its endpoint or its listener is missing.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * This class handles all HTTP requests and responses related to UI settings
 */
class UiSettingsRequests implements ResponseListener {
    /**
     * Holds each update's settings from send until its response; the response handler removes the
     * entry. A second update sent with the same tag replaces the earlier entry.
     */
    private HashMap<String, UiSettingsForDevice> pendingDeviceUpdates = new HashMap<>();      // key: requestTag

    void retrieveUiSettingsForDevice(String requestTag, final String deviceId, final UiSettingsManager.UiSettingsForDeviceRetrievalListener listener) {
        PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.UI_SETTINGS_GET_DEVICE, listener);
        pendingRequest.putParam("deviceId", deviceId);

        RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

        String[] urlTokens = { deviceId };

        try {
            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.UI_SETTINGS_GET_DEVICE, urlTokens, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * The settings are recorded before sending, so the response handler can find them. A null
     * uiSettings sends no body and later caches null on success.
     */
    void updateUiSettingsForDevice(String requestTag, final String deviceId, final UiSettingsForDevice uiSettings, final UiSettingsManager.UiSettingsForDeviceUpdateListener listener) {
        PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.UI_SETTINGS_UPDATE_DEVICE, listener);
        pendingRequest.putParam("deviceId", deviceId);

        RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);
        pendingDeviceUpdates.put(requestTag, uiSettings);

        String[] urlTokens = { deviceId };
        JsonObject json = null;
        try {
            if (uiSettings != null) {
                json = GsonProvider.getGson().toJsonTree(uiSettings).getAsJsonObject();
            }
            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.UI_SETTINGS_UPDATE_DEVICE, urlTokens, json, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseReceived(String requestTag, ApiResponse apiResponse) {
        PendingRequest pendingRequest = RequestRegistry.getInstance().getRequest(requestTag);
        // Unlike the other request classes, a null listener stops all processing here, including
        // caching.
        if (apiResponse == null || pendingRequest == null || pendingRequest.getEndpoint() == null || pendingRequest.getListener() == null) {
            return;
        }

        int responseCode = apiResponse.getResponseCode();
        switch (pendingRequest.getEndpoint()) {
            case UI_SETTINGS_GET_DEVICE:
                String deviceId = pendingRequest.getParam("deviceId");
                // A missing deviceId sends even a 200 response to the failure callback, since the
                // settings could not be cached under any key.
                if (responseCode == 200 && deviceId != null) {
                    // The whole body is parsed as the settings and cached before the listener is
                    // called, so the listener can read them from UiSettingsManager.
                    UiSettingsForDevice uiSettings = GsonProvider.getGson().fromJson(apiResponse.getJson(), UiSettingsForDevice.class);
                    UiSettingsManager.getInstance().cacheUiSettings(deviceId, uiSettings);
                    ((UiSettingsManager.UiSettingsForDeviceRetrievalListener) pendingRequest.getListener()).onUiSettingsForDeviceRetrievalSucceeded(deviceId);
                } else {
                    ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                    ((UiSettingsManager.UiSettingsForDeviceRetrievalListener) pendingRequest.getListener()).onUiSettingsForDeviceRetrievalFailed(deviceId, responseCode, error);
                }
                break;

            case UI_SETTINGS_UPDATE_DEVICE:
                deviceId = pendingRequest.getParam("deviceId");
                // The entry is removed before the response code is checked, so it is cleared on
                // both success and failure.
                UiSettingsForDevice uiSettings = pendingDeviceUpdates.remove(requestTag);
                if (responseCode == 200 && deviceId != null) {
                    // Cache the settings that were sent with the update
                    UiSettingsManager.getInstance().cacheUiSettings(deviceId, uiSettings);
                    ((UiSettingsManager.UiSettingsForDeviceUpdateListener) pendingRequest.getListener()).onUiSettingsForDeviceUpdateSucceeded(deviceId);
                } else {
                    ErrorResponse error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                    ((UiSettingsManager.UiSettingsForDeviceUpdateListener) pendingRequest.getListener()).onUiSettingsForDeviceUpdateFailed(deviceId, responseCode, error);
                }
                break;
        }
    }
}
