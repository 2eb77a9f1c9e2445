/*
 * Sends the device-related REST calls of the SDK and turns their replies into DevicesManager cache
 * updates and listener callbacks. Most request methods build the path parameters and an optional
 * JSON body. They record a PendingRequest (endpoint, caller's listener, string params) in the
 * RequestRegistry under the caller's requestId, then hand the call to HttpRequestSender with this
 * object as the response listener. onResponseReceived takes the PendingRequest back out by
 * requestId and switches on its endpoint. It writes any device data into the shared cache and
 * calls the matching listener method. Full device lists and single device info are parsed and
 * merged in AsyncTasks, so their listeners hear back only after the merge.
 */
package com.renriza.mobilesdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renriza.util.MyStaticObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields of its own; all state it touches lives in the RequestRegistry and DevicesManager
 * singletons. Requests in flight are told apart only by their requestId, so each live request
 * needs its own id.
 */
class DevicesApiClient implements ResponseListener {
    /**
     * Asks for the full device list, filtered by the three flags of a DeviceListFilter. The
     * PendingRequest carries no apiSubType param, which routes the reply to the full parsing
     * branch of the DEVICES_LIST case rather than the lightweight branch.
     */
    void fetchDevices(String requestId, DeviceListFilter filter, DevicesManager.DeviceListListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_LIST, listener);
            // Registered before the send, so the entry is already in the registry when the reply
            // comes back through onResponseReceived.
            RequestRegistry.getInstance().register(requestId, request);

            JsonObject jsonObject = new JsonObject();
            // A null filter is replaced by a default DeviceListFilter, so the body carries all
            // three booleans with whatever defaults that class gives.
            if (filter == null) filter = new DeviceListFilter();
            jsonObject.add("onlineOnly", new JsonPrimitive(filter.isOnlineOnly()));
            jsonObject.add("mineOnly", new JsonPrimitive(filter.isMineOnly()));
            jsonObject.add("friendsOnly", new JsonPrimitive(filter.isFriendsOnly()));

            // Null path params, because the list endpoint takes no id in its path.
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_LIST, null, jsonObject, this);

        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same DEVICES_LIST endpoint with a body of {"lightweight": true}. The apiSubType
     * param "lightweight" is the only thing that tells onResponseReceived to hand the raw JSON
     * straight to the listener, with no parsing and no change to the cache.
     */
    void fetchDevicesLightweight(String requestId, DevicesManager.OnDevicesLightweightInfoRetrievalFinishedListener listener) {
        JsonObject jsonObject;
        try {
            jsonObject = new JsonObject();
            jsonObject.add("lightweight", new JsonPrimitive(true));

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_LIST, listener);
            request.putParam("apiSubType", "lightweight");
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_LIST, null, jsonObject, this);


        } catch (HttpRequestSender.RequestException e) {
            // A failed send removes the entry, so the registry does not keep a PendingRequest that
            // no reply will claim. The listener gets no callback in this case.
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }

    }

    /**
     * Registers nothing and passes the caller's ResponseListener straight to the sender. The reply
     * goes to that listener and not through onResponseReceived here, so this path never updates
     * the device cache.
     */
    void fetchDeviceInfo(String requestId, String deviceId, ResponseListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;
            // Casting null to JsonObject only picks the requestJson overload whose body parameter
            // is a JsonObject.
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_INFO, params, (JsonObject) null, listener);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET_INFO call, but routed through this class. The DEVICES_GET_INFO case parses the body
     * into a DeviceInfo and merges it into the cache by alias on a background task. Only then does
     * it call onDeviceUpdated with the parsed device's id.
     */
    void fetchDeviceInfoWithListener(String requestId, String deviceId, DevicesManager.DeviceUpdateListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_INFO, listener);
            RequestRegistry.getInstance().register(requestId, request);

            String[] params = new String[1];
            params[0] = deviceId;
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_INFO, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores deviceId as a param because the settings reply carries no id. The
     * DEVICES_GET_SETTINGS case needs that id to find the cached device the settings belong to.
     * Unlike its neighbours, this method catches every Exception, not only RequestException.
     */
    void fetchDeviceSettings(String requestId, String deviceId, DevicesManager.SettingsRetrievalListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;


            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_SETTINGS, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_SETTINGS, params, (JsonObject) null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply holds the whole device document. The DEVICES_SERVICE_INFO case pulls out only the
     * motionService parts of its capabilities and settings and writes them into the cached device
     * named by the stored deviceId.
     */
    void fetchServiceInfo(String requestId, String deviceId, DevicesManager.ServiceInfoListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_SERVICE_INFO, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_SERVICE_INFO, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is a capabilities object. The DEVICES_SERVICE_CAPABILITIES case copies its
     * cam.motionService part into the cached device named by the stored deviceId.
     */
    void fetchServiceCapabilities(String requestId, String deviceId, DevicesManager.ServiceCapabilitiesListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_SERVICE_CAPABILITIES, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_SERVICE_CAPABILITIES, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a device's changed settings. The caller's settings are merged with the cached ones by
     * DeviceSettingsMerger, validated and sent in the body. They are copied into the cache right
     * after the send, before the server answers. onDeviceUpdated comes from the DEVICES_UPDATE
     * case, or at once when the merge yields nothing. onDeviceUpdateFailed gets 400 for a missing
     * id or invalid settings, and 0 for any exception thrown here.
     */
    void updateDevice(String requestId, Device deviceNewSettings, DevicesManager.DeviceUpdateListener listener) {
        try {
            // Created before the id check, so its error response can be returned for a missing
            // device id before any settings are looked at.
            DeviceSettingsValidation validation = new DeviceSettingsValidation();
            //a device id is required
            if (deviceNewSettings == null || deviceNewSettings.getDeviceId() == null) {
                if (listener != null) {
                    listener.onDeviceUpdateFailed(400, validation.getErrorResponse());
                }
                return;
            }

            String deviceId = deviceNewSettings.getDeviceId();
            // A device not yet in the cache leaves cachedSettings null, and that null is passed to
            // the merge as its base.
            Device cachedDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            DeviceSettings cachedSettings = null;
            if (cachedDevice != null) {
                cachedSettings = cachedDevice.getSettings();
            }
            // A Device whose getSettings returns null makes the getCamSettings call below throw.
            // That lands in the catch block and reports failure code 0.
            DeviceSettings settingsToSend = deviceNewSettings.getSettings();

            //keep view state value
            CamSettings camSettings = settingsToSend.getCamSettings();
            // The view state is read first so it can be put back after the merge. Only
            // updateViewState sends a view state to the server.
            ViewState viewState = camSettings != null ? camSettings.getViewState() : null;

            //do not send out the view state value
            if (camSettings != null) camSettings.setViewState(null);

            //merge new settings with current settings
            DeviceSettings mergedSettings = (DeviceSettings) DeviceSettingsMerger.merge(cachedSettings, settingsToSend);

            //restore original view state value
            if (camSettings != null) camSettings.setViewState(viewState);

            // No request is registered or sent on this path, so the success callback runs
            // synchronously on the caller's thread.
            if (mergedSettings == null) {
                //nothing to update; notify the listener if there is one
                if (listener != null) {
                    listener.onDeviceUpdated(deviceId);
                }
                return;
            }

            // Validation checks the merged result, not only the settings the caller passed in.
            if (validation.isSettingsValid(deviceId, mergedSettings)) {
                //send merged settings in body
                String settingsStr = GsonProvider.getGson().toJson(mergedSettings);
                String[] params = new String[1];
                params[0] = deviceId;

                PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_UPDATE, listener);
                request.putParam("deviceId", deviceId);
                request.putParam("deviceSettings", settingsStr);
                RequestRegistry.getInstance().register(requestId, request);

                JsonParser parser = new JsonParser();
                // The round trip through a string yields the JsonObject that requestJson takes as
                // its body.
                JsonObject o = parser.parse(settingsStr).getAsJsonObject();
                HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_UPDATE, params, o, this);
                //save changed settings in DevicesManager
                DeviceInfo deviceInfo = (DeviceInfo) deviceNewSettings;
                // A clone, not the caller's instance, goes into the cache, stored under the
                // caller's device ownership flag. The DEVICES_UPDATE handler later only notifies
                // the listener and does not touch the cache.
                DevicesManager.getInstance().addDevice(deviceInfo.clone(), deviceNewSettings.isMyDevice());
                // A non-null display name in the merged settings sets the static
                // needToReloadEventsFragment flag of MyStaticObject.
                if (mergedSettings.getDisplayName() != null) {
                    MyStaticObject.setNeedToReloadEventsFragment(true);
                }
            } else {
                //invalid settings; notify the listener if there is one
                if (listener != null) {
                    // Unlike the missing-id case, no error body is passed with this 400.
                    listener.onDeviceUpdateFailed(400, null);
                }
            }

        } catch (Exception e) {
            // This catch covers everything from a null settings object to a failed cast. It
            // removes any registration made before the throw and reports code 0 with no error
            // body.
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
            if (listener != null) {
                listener.onDeviceUpdateFailed(0, null);
            }
        }
    }

    /**
     * Sends only the view state, wrapped in otherwise new DeviceSettings and CamSettings objects,
     * with no merge against the cache and no validation. The apiSubType "viewState" makes the
     * DEVICES_UPDATE case call the ViewStateUpdateListener rather than a DeviceUpdateListener,
     * since both share the endpoint.
     */
    void updateViewState(String requestId, String deviceId, ViewState viewState, DevicesManager.ViewStateUpdateListener listener) {
        try {
            DeviceSettings viewStateSettings = new DeviceSettings();
            CamSettings camSettings = new CamSettings();
            viewStateSettings.setCamSettings(camSettings);
            camSettings.setViewState(viewState);

            String viewStateSettingsStr = GsonProvider.getGson().toJson(viewStateSettings);
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_UPDATE, listener);
            request.putParam("deviceId", deviceId);
            request.putParam("deviceSettings", viewStateSettingsStr);
            request.putParam("apiSubType", "viewState");
            // deviceId and the serialized settings are stored like in updateDevice. The reply
            // handler reads only deviceId and apiSubType.
            RequestRegistry.getInstance().register(requestId, request);

            JsonParser parser = new JsonParser();
            JsonObject o = parser.parse(viewStateSettingsStr).getAsJsonObject();
            LogUtils.println("viewStateJsonObject: " + o.toString());
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_UPDATE, params, o, this);
        } catch (HttpRequestSender.RequestException e) {
            // A failed send is reported to the listener with code 0 and no error body.
            e.printStackTrace();
            if (listener != null) {
                listener.onViewStateUpdateFailed(0, null);
            }
        }
    }

    /**
     * Asks the server to start a firmware upgrade. Only RequestException is caught, so a null
     * device throws to the caller from the getDeviceId call. On a 200 reply the
     * DEVICES_FIRMWARE_UPGRADE case marks the cached device's firmware update as in progress.
     */
    void upgradeFirmware(String requestId, Device device, DevicesManager.FirmwareUpgradeListener listener) {
        try {
            String deviceId = device.getDeviceId();
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_FIRMWARE_UPGRADE, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);


            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_FIRMWARE_UPGRADE, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
            if (listener != null) {
                // The failure callback carries the device id, with code 0 and no error body.
                listener.onFirmwareUpgradeFailed(device.getDeviceId(), 0, null);
            }
        }

    }

    /**
     * The device stays in the cache until a 200 reply. The DEVICES_DELETE_DEVICE case then looks
     * it up by id and removes it by alias.
     */
    void deleteDevice(String requestId, String deviceId, DevicesManager.DeviceDeleteListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_DELETE_DEVICE, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            String[] params = new String[1];
            params[0] = deviceId;
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_DELETE_DEVICE, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    void activateFreeTrial(String requestId, String deviceId, DevicesManager.FreeTrialActivationListener listener) {
    }

    /**
     * Uses the binary variant of the sender. The DEVICES_CAM_FRAME case hands the raw bytes to the
     * listener only when the reply object is a BinaryResponse.
     */
    void fetchCameraFrame(String requestId, String deviceId, DevicesManager.CameraFrameRetrievalListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_CAM_FRAME, listener);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJsonBinary(requestId, RestApi.ApiEndpoint.DEVICES_CAM_FRAME, params, null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * A 200 reply with an items array replaces the cached device's audio track list. Without items
     * the cached list stays as it is, but success is still reported.
     */
    void fetchAudioTrackList(String requestId, String deviceId, DevicesManager.AudioTrackListListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_AUDIO_TRACK_LIST, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_AUDIO_TRACK_LIST, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Only the device id goes in the path; the track id travels in the body as trackId. A 200
     * reply is reported as AudioTrackStatus.STARTED, and nothing is written to the cache.
     */
    void playAudioTrack(String requestId, String deviceId, String trackId, DevicesManager.AudioTrackStatusListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_PLAY_AUDIO_TRACK, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("trackId", trackId);
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_PLAY_AUDIO_TRACK, params, jsonObject, this);

        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }

    }

    /**
     * A 200 reply with a privacyList member replaces the cached device's privacy list. The stored
     * deviceId names that device and is passed to both callbacks.
     */
    void fetchPrivacyList(String requestId, String deviceId, DevicesManager.PrivacyListListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_PRIVACY_LIST, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_PRIVACY_LIST, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }

    }

    /**
     * Builds the new privacy entry locally with status "Active" and sends it as the body. Its JSON
     * is also kept as privacy_json_str, because the DEVICES_ADD_PRIVACY case adds this
     * request-time copy, not the server's reply, to the cached device.
     */
    void addPrivacy(String requestId, String deviceId, DevicePrivacyLevel level, DeviceAccessType type, DevicesManager.PrivacyAddListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_ADD_PRIVACY, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            DevicePrivacy privacy = new DevicePrivacy();
            privacy.setDeviceId(deviceId);
            privacy.setPrivacyLevel(level);
            privacy.setAccessType(type);
            privacy.setStatus("Active");
            // toJsonTree builds the JSON tree directly from the object, without the string round
            // trip used in updateDevice.
            JsonElement json = GsonProvider.getGson().toJsonTree(privacy);
            JsonObject jsonObject = json.getAsJsonObject();
            request.putParam("privacy_json_str", jsonObject.toString());
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_ADD_PRIVACY, params, jsonObject, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * The path takes two values, the device id and then the privacy id. A null privacy fails at
     * once with code 0 and sends nothing. As with addPrivacy, the JSON sent is kept so the reply
     * handler can store it on the cached device after a 200.
     */
    void updatePrivacy(String requestId, String deviceId, DevicePrivacy privacy, DevicesManager.PrivacyUpdateListener listener) {
        try {
            //validate privacy object
            if (privacy == null) {
                if (listener != null) {
                    listener.onPrivacyUpdateFailed(0, null);
                }
                return;
            }

            String[] params = new String[2];
            params[0] = deviceId;
            params[1] = privacy.getId();

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_UPDATE_PRIVACY, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            JsonElement json = GsonProvider.getGson().toJsonTree(privacy);
            JsonObject jsonObject = json.getAsJsonObject();
            request.putParam("privacy_json_str", jsonObject.toString());
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_UPDATE_PRIVACY, params, jsonObject, this);

        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Path values are the device id and the privacy id. On success the handler only notifies the
     * listener with the device id; this class does not change the cached privacy list here.
     */
    void deletePrivacy(String requestId, String deviceId, String privacyId, DevicesManager.PrivacyDeleteListener listener) {
        try {
            String[] params = new String[2];
            params[0] = deviceId;
            params[1] = privacyId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_DELETE_PRIVACY, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_DELETE_PRIVACY, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }

    }

    /**
     * A 200 reply with a userAccessList member replaces the cached device's user access list.
     * Without that member the cache is left alone and success is still reported.
     */
    void fetchUserAccessList(String requestId, String deviceId, DevicesManager.UserAccessListListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_USER_ACCESS_LIST, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_USER_ACCESS_LIST, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new UserAccess for this device with status "Active"; only the access type comes
     * from the caller. Its JSON is kept as user_access_json_str for the reply handler to store on
     * success.
     */
    void addUserAccess(String requestId, String deviceId, DeviceAccessType type, DevicesManager.UserAccessAddListener listener) {
        try {
            String[] params = new String[1];
            params[0] = deviceId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_ADD_USER_ACCESS, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            UserAccess userAccess = new UserAccess();
            userAccess.setDeviceId(deviceId);
            userAccess.setAccessType(type);
            userAccess.setStatus("Active");
            JsonElement json = GsonProvider.getGson().toJsonTree(userAccess);
            JsonObject jsonObject = json.getAsJsonObject();
            request.putParam("user_access_json_str", jsonObject.toString());
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_ADD_USER_ACCESS, params, jsonObject, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Path values are the device id and the entry's own id. A null userAccess fails at once with
     * code 0 and sends nothing. The entry is kept as JSON so it can be stored on the cached device
     * after a 200.
     */
    void updateUserAccess(String requestId, String deviceId, UserAccess userAccess, DevicesManager.UserAccessUpdateListener listener) {
        try {
            //validate user access object
            if (userAccess == null) {
                if (listener != null) {
                    listener.onUserAccessUpdateFailed(0, null);
                }
                return;
            }

            String[] params = new String[2];
            params[0] = deviceId;
            params[1] = userAccess.getId();

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_UPDATE_USER_ACCESS, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            JsonElement json = GsonProvider.getGson().toJsonTree(userAccess);
            JsonObject jsonObject = json.getAsJsonObject();
            request.putParam("user_access_json_str", jsonObject.toString());
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_UPDATE_USER_ACCESS, params, jsonObject, this);

        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Path values are the device id and the user access id. On success only the listener is
     * notified, with the device id.
     */
    void deleteUserAccess(String requestId, String deviceId, String userAccessId, DevicesManager.UserAccessDeleteListener listener) {
        try {
            String[] params = new String[2];
            params[0] = deviceId;
            params[1] = userAccessId;

            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_DELETE_USER_ACCESS, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_DELETE_USER_ACCESS, params, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }

    }

    /**
     * Takes no path params, and the reply holds entries for many devices, which the handler groups
     * by device id. Unlike most senders here, a failed send is also reported to the listener, with
     * code 0.
     */
    void fetchUserAccessForAllDevices(String requestId, DevicesManager.UserAccessForAllDevicesListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES, listener);
            RequestRegistry.getInstance().register(requestId, request);

            // The casts on null only select the requestJson overload with String[] path params and
            // a JsonObject body.
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES, (String[]) null, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
            if (listener != null) {
                listener.onUserAccessForAllDevicesRetrievalFailed(0, null);
            }
        }
    }

    /**
     * The invitation object is serialized as it is, and the device id goes only in the path. No
     * params are stored, because neither reply callback takes a device id.
     */
    void sendUserInvitation(String requestId, String deviceId, UserInvitation userInvitation, DevicesManager.UserInvitationListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_SEND_USER_INVITATION, listener);
            RequestRegistry.getInstance().register(requestId, request);

            JsonElement json = GsonProvider.getGson().toJsonTree(userInvitation);
            JsonObject jsonObject = json.getAsJsonObject();
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_SEND_USER_INVITATION, new String[]{deviceId}, jsonObject, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Each invitation in the reply is attached to the cached device named by its own deviceId.
     * Devices not in the cache are skipped.
     */
    void fetchInvitationsForAllDevices(String requestId, DevicesManager.InvitationListForAllDevicesListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES, listener);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES, (String[]) null, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * The stored deviceId is reported in both the success and failure callbacks of the
     * DEVICES_RETRIEVE_FIRMWARE_INFO case. The cached device must exist for the firmware info to
     * be stored.
     */
    void fetchFirmwareInfo(String requestId, String deviceId, DevicesManager.FirmwareInfoListener listener) {
        try {
            PendingRequest request = new PendingRequest(RestApi.ApiEndpoint.DEVICES_RETRIEVE_FIRMWARE_INFO, listener);
            request.putParam("deviceId", deviceId);
            RequestRegistry.getInstance().register(requestId, request);

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.DEVICES_RETRIEVE_FIRMWARE_INFO, new String[]{deviceId}, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            RequestRegistry.getInstance().unregister(requestId);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask's background thread. Returns at once when the body is null or has no
     * items. Otherwise it maps the body onto DeviceListResponse and merges each device into the
     * cache in array order. If Gson leaves the list null, getDeviceCount returns 0 and getDevice
     * is never reached. For example, three items give a count of 3 and mergeDevice calls for
     * positions 0, 1 and 2.
     */
    private void parseDeviceList(final JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("items")) return;

        // The logging pass walks the raw items array apart from the parse below and prints each
        // device as re-serialized JSON.
        if (LogUtils.isLoggingEnabled()) {
            //output each device's JSON body
            JsonArray devices = jsonObject.getAsJsonArray("items");
            for (JsonElement device : devices) {
                LogUtils.println("----- device info received through Device List API: " + GsonProvider.getGson().toJson(device));
            }
        }
        DeviceListResponse response = GsonProvider.getGson().fromJson(jsonObject, DeviceListResponse.class);
        if (response != null) {
            int deviceCount = response.getDeviceCount();
            for (int i = 0; i < deviceCount; i++) {
                DeviceInfo deviceInfo = (DeviceInfo) response.getDevice(i);
                mergeDevice(deviceInfo);
            }
        }
    }

    /**
     * Devices are matched by alias, not by id. When the cache holds a device with the same alias,
     * that cached object takes the received values and is stored again. Otherwise the received
     * object itself is stored. addDevice gets the ownership flag of whichever object is stored.
     * Any exception is only logged, so one bad device does not stop the caller's loop.
     */
    private void mergeDevice(final DeviceInfo deviceInfo) {
        if (deviceInfo == null) return;

        String alias = deviceInfo.getDeviceAlias();
        try {

            // The cast expects DevicesManager to return DeviceInfo objects. The alias is passed to
            // the lookup as it is, even when null.
            DeviceInfo sameAliasDeviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceByAlias(alias);
            if (sameAliasDeviceInfo != null) {
                //same alias: overlay the received info onto the cached device
                ObjectOverlay.overlay(sameAliasDeviceInfo, deviceInfo);
            } else {
                sameAliasDeviceInfo = deviceInfo;
            }
            if (sameAliasDeviceInfo != null) {
                DevicesManager.getInstance().addDevice(sameAliasDeviceInfo, sameAliasDeviceInfo.isMyDevice());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResponseReceived(final String requestId, final ApiResponse response) {
        // The request is taken out of the registry before anything else, so its entry is gone even
        // on the early return. When there is no response, no stored request, or no endpoint, the
        // method returns without any callback.
        PendingRequest request = RequestRegistry.getInstance().unregister(requestId);
        if (response == null || request == null || request.getEndpoint() == null) return;
        // Every case treats only 200 as success. Any other code, other 2xx codes included, takes
        // the failure branch.
        final int responseCode = response.getResponseCode();

        // Shared by the cases below, each of which reads it from the params stored at send time. A
        // sender that stored no deviceId leaves it null.
        String deviceId = null;
        switch (request.getEndpoint()) {
            case DEVICES_LIST:
                // Declared here and reused by the DEVICES_UPDATE case, since all cases of a switch
                // share one scope. The "lightweight" value set by fetchDevicesLightweight picks
                // the raw-JSON branch.
                String apiSubType = request.getParam("apiSubType");
                if (apiSubType != null && apiSubType.equals("lightweight")) {
                    if (responseCode == 200) {
                        if (request.getListener() != null) {
                            ((DevicesManager.OnDevicesLightweightInfoRetrievalFinishedListener) request.getListener()).onDevicesLightweightInfoRetrievalSucceeded(response.getJson());
                        }
                    } else {
                        // Non-200 bodies are parsed as ErrorResponse; with Gson a null body gives
                        // a null ErrorResponse, which is passed on as it is.
                        ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                        if (request.getListener() != null) {
                            ((DevicesManager.OnDevicesLightweightInfoRetrievalFinishedListener) request.getListener()).onDevicesLightweightInfoRetrievalFailed(responseCode, errorResponse);
                        }
                    }
                } else {
                    if (responseCode == 200) {
                        // Parsing and merging run in doInBackground. onPostExecute runs on the
                        // main thread, so the listener is called there only after every device has
                        // been merged.
                        AsyncTask<Void, Void, Void> parseTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(final Void... voids) {
                                parseDeviceList(response.getJson());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(final Void o) {
                                // The task's result is Void, so the success callback carries no
                                // data; the parsed devices exist only in the DevicesManager cache.
                                onDevicesParsed(o);
                            }

                            protected void onDevicesParsed(final Void o) {
                                if (request.getListener() != null) {
                                    ((DevicesManager.DeviceListListener) request.getListener()).onDeviceListRetrievalSucceeded();
                                }
                            }
                        };

                        // executeOnExecutor with THREAD_POOL_EXECUTOR exists from API 11 and lets
                        // this task run beside other AsyncTasks. Older platforms fall back to
                        // plain execute().
                        if (Build.VERSION.SDK_INT >= 11) {
                            parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            parseTask.execute();
                        }
                    } else {
                        ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                        if (request.getListener() != null) {
                            ((DevicesManager.DeviceListListener) request.getListener()).onDeviceListRetrievalFailed(responseCode, errorResponse);
                        }
                    }
                }
                break;

            case DEVICES_GET_INFO:
                if (responseCode == 200) {
                    // Parses the body into a DeviceInfo and merges it on a background thread. The
                    // task's result is the parsed device's id, or null when the body parsed to
                    // nothing.
                    AsyncTask<Void, Void, String> mergeTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(final Void... voids) {
                            DeviceInfo deviceInfo = GsonProvider.getGson().fromJson(response.getJson(), DeviceInfo.class);
                            mergeDevice(deviceInfo);
                            return deviceInfo == null ? null : deviceInfo.getDeviceId();
                        }


                        @Override
                        protected void onPostExecute(final String deviceId) {
                            onDeviceInfoMerged(deviceId);
                        }

                        protected void onDeviceInfoMerged(final String deviceId) {
                            if (request.getListener() != null) {
                                // A null id means nothing was parsed, and then neither a success
                                // nor a failure callback fires.
                                if (deviceId == null) return;
                                // The listener's type picks the callback. A DeviceUpdateListener
                                // gets onDeviceUpdated, and a ResponseListener gets the original
                                // response forwarded with its requestId.
                                if (request.getListener() instanceof DevicesManager.DeviceUpdateListener) {
                                    ((DevicesManager.DeviceUpdateListener) request.getListener()).onDeviceUpdated(deviceId);
                                } else if (request.getListener() instanceof ResponseListener) {
                                    ((ResponseListener) request.getListener()).onResponseReceived(requestId, response);
                                }
                            }
                        }
                    };

                    if (Build.VERSION.SDK_INT >= 11) {
                        mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mergeTask.execute();
                    }
                } else {
                    // Failures are reported through DeviceUpdateListener.onDeviceUpdateFailed with
                    // the parsed ErrorResponse.
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.DeviceUpdateListener) request.getListener()).onDeviceUpdateFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_CAM_FRAME:
                if (responseCode == 200) {
                    // The frame bytes come only from a BinaryResponse; any other ApiResponse
                    // yields null data with a success callback.
                    byte[] frameData = response instanceof BinaryResponse ? ((BinaryResponse) response).getData() : null;
                    if (request.getListener() != null) {
                        ((DevicesManager.CameraFrameRetrievalListener) request.getListener()).onCameraFrameRetrievalSucceeded(frameData);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.CameraFrameRetrievalListener) request.getListener()).onCameraFrameRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;

            // The cache is updated only when a deviceId was stored and the device is already
            // cached. Otherwise only the listener is notified.
            case DEVICES_CAPABILITIES:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    if (deviceId != null) {
                        final DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceById(deviceId);
                        if (deviceInfo != null && response.getJson() != null) {
                            // Parsing and the cache update run on a new plain thread. The success
                            // callback below is made right after start(), so the listener can run
                            // before the new capabilities are stored.
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.println("device capabilities from REST API: \n" + response.getResponse());
                                            DeviceCapabilities capabilities = GsonProvider.getGson().fromJson(response.getJson(), DeviceCapabilities.class);
                                            // If the new capabilities lack wifi-extend data but
                                            // the cached device has some, the cached value is
                                            // carried over. A reply without that block thus keeps
                                            // the earlier value.
                                            if (capabilities != null &&
                                                    capabilities.getWifiExtendCapabilities() == null &&
                                                    deviceInfo.getCapabilities() != null &&
                                                    deviceInfo.getCapabilities().getWifiExtendCapabilities() != null) {
                                                capabilities.setWifiExtendCapabilities(deviceInfo.getCapabilities().getWifiExtendCapabilities());
                                            }
                                            LogUtils.println("device capabilities in JSON from object: \n" + GsonProvider.getGson().toJson(capabilities));
                                            // The parsed object replaces the device's whole
                                            // capabilities object. The device is then stored again
                                            // under its own ownership flag.
                                            deviceInfo.setCapabilities(capabilities);
                                            DevicesManager.getInstance().addDevice(deviceInfo, deviceInfo.isMyDevice());
                                        }
                                    }
                            ).start();
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.CapabilitiesListener) request.getListener()).onCapabilitiesRetrievalSucceeded();
                    }
                } else {
                    // Failure for this endpoint carries neither a code nor an error body.
                    if (request.getListener() != null) {
                        ((DevicesManager.CapabilitiesListener) request.getListener()).onCapabilitiesRetrievalFailed();
                    }
                }
                break;

            case DEVICES_UPDATE:
                if (responseCode == 200) {
                    LogUtils.println("===== device updated!");
                    // The device id comes from the request params, not from the reply body;
                    // updateDevice and updateViewState both store it.
                    deviceId = request.getParam("deviceId");
                    apiSubType = request.getParam("apiSubType");
                    if (request.getListener() != null) {
                        // "viewState" marks a call from updateViewState. Any other DEVICES_UPDATE
                        // request here came from updateDevice with a DeviceUpdateListener.
                        if (apiSubType != null && apiSubType.equals("viewState")) {
                            ((DevicesManager.ViewStateUpdateListener) request.getListener()).onViewStateUpdateSucceeded(deviceId);
                        } else {
                            ((DevicesManager.DeviceUpdateListener) request.getListener()).onDeviceUpdated(deviceId);
                        }
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    apiSubType = request.getParam("apiSubType");
                    if (request.getListener() != null) {
                        if (apiSubType != null && apiSubType.equals("viewState")) {
                            ((DevicesManager.ViewStateUpdateListener) request.getListener()).onViewStateUpdateFailed(responseCode, errorResponse);
                        } else {
                            ((DevicesManager.DeviceUpdateListener) request.getListener()).onDeviceUpdateFailed(responseCode, errorResponse);
                        }
                    }
                }
                break;

            case DEVICES_GET_SETTINGS:
                // Read before the code check because the success branch needs it: a 200 with no
                // stored id is reported as a failure.
                deviceId = request.getParam("deviceId");
                if (responseCode == 200 && deviceId != null) {
                    DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceById(deviceId);
                    // Settings apply only to a device already in the cache. If it is missing or
                    // the body is null, failure is reported even though the call returned 200.
                    if (deviceInfo != null && response.getJson() != null) {
                        LogUtils.println("device settings from REST API: \n" + response.getResponse());
                        DeviceSettings settings = GsonProvider.getGson().fromJson(response.getJson(), DeviceSettings.class);
                        LogUtils.println("device settings in JSON from object: \n" + GsonProvider.getGson().toJson(settings));
                        // The parsed settings replace the device's settings outright, with no
                        // merge. The device is then stored again so DevicesManager holds the
                        // change.
                        deviceInfo.setSettings(settings);
                        DevicesManager.getInstance().addDevice(deviceInfo, deviceInfo.isMyDevice());
                        if (request.getListener() != null) {
                            ((DevicesManager.SettingsRetrievalListener) request.getListener()).onSettingsRetrievalSucceeded(deviceId, settings);
                        }
                    } else {
                        if (request.getListener() != null) {
                            ((DevicesManager.SettingsRetrievalListener) request.getListener()).onSettingsRetrievalFailed();
                        }
                    }
                } else {
                    if (request.getListener() != null) {
                        ((DevicesManager.SettingsRetrievalListener) request.getListener()).onSettingsRetrievalFailed();
                    }
                }
                break;

            case DEVICES_UPDATE_PRIVACY:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    // The privacy stored is the copy sent with the request, parsed back from
                    // privacy_json_str; the reply body is not read on success.
                    String devicePrivacyJsonStr = request.getParam("privacy_json_str");
                    if (devicePrivacyJsonStr != null) {
                        DevicePrivacy privacy = GsonProvider.getGson().fromJson(devicePrivacyJsonStr, DevicePrivacy.class);
                        if (privacy != null) {
                            // Uses getOriginalDeviceById, as the privacy, user-access, invitation,
                            // audio-track and firmware-upgrade handlers do. The settings,
                            // capabilities, service, firmware-info and delete handlers use
                            // getDeviceById instead.
                            DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                            if (deviceInfo != null) deviceInfo.addPrivacy(privacy);
                        }
                    }

                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyUpdateListener) request.getListener()).onPrivacyUpdateSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyUpdateListener) request.getListener()).onPrivacyUpdateFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_ADD_PRIVACY:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    // Same flow as the update case: the request-time JSON is added to the cached
                    // device through addPrivacy.
                    String devicePrivacyJsonStr = request.getParam("privacy_json_str");
                    if (devicePrivacyJsonStr != null) {
                        DevicePrivacy privacy = GsonProvider.getGson().fromJson(devicePrivacyJsonStr, DevicePrivacy.class);
                        if (privacy != null) {
                            DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                            if (deviceInfo != null) deviceInfo.addPrivacy(privacy);
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyAddListener) request.getListener()).onPrivacyAddSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyAddListener) request.getListener()).onPrivacyAddFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_DELETE_PRIVACY:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyDeleteListener) request.getListener()).onPrivacyDeleteSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyDeleteListener) request.getListener()).onPrivacyDeleteFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_DELETE_DEVICE:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    // Looked up by id but removed by alias, the key removeDevice takes. A device
                    // missing from the cache is skipped, and success is still reported.
                    Device deviceInfo = DevicesManager.getInstance().getDeviceById(deviceId);
                    if (deviceInfo != null) {
                        DevicesManager.getInstance().removeDevice(deviceInfo.getDeviceAlias());
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.DeviceDeleteListener) request.getListener()).onDeviceDeleteSucceeded();
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.DeviceDeleteListener) request.getListener()).onDeviceDeleteFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_GET_PRIVACY_LIST:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    JsonObject jsonObject = response.getJson();
                    // TypeToken captures the generic ArrayList<DevicePrivacy> type, so Gson builds
                    // DevicePrivacy elements rather than untyped maps.
                    Type type = new TypeToken<ArrayList<DevicePrivacy>>() {
                    }.getType();
                    List<DevicePrivacy> devicePrivacyList = null;
                    // Without a privacyList member the cache is left alone. With one, the parsed
                    // list replaces the device's list outright.
                    if (jsonObject != null && jsonObject.get("privacyList") != null) {
                        devicePrivacyList = GsonProvider.getGson().fromJson(jsonObject.get("privacyList"), type);
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                        if (deviceInfo != null) {
                            deviceInfo.setPrivacyList(devicePrivacyList);
                        }
                    }
                    if (devicePrivacyList != null) {
                        for (DevicePrivacy privacy : devicePrivacyList) {
                            LogUtils.println("------ privacy level: " + privacy.getPrivacyLevel());
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyListListener) request.getListener()).onPrivacyListRetrievalSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.PrivacyListListener) request.getListener()).onPrivacyListRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_ADD_USER_ACCESS:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    // Same pattern as the privacy cases: the UserAccess stored is the request-time
                    // copy from user_access_json_str, added through addUserAccess.
                    String userAccessJsonStr = request.getParam("user_access_json_str");
                    if (userAccessJsonStr != null) {
                        UserAccess userAccess = GsonProvider.getGson().fromJson(userAccessJsonStr, UserAccess.class);
                        if (userAccess != null) {
                            DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                            if (deviceInfo != null) deviceInfo.addUserAccess(userAccess);
                        }
                    }

                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessAddListener) request.getListener()).onUserAccessAddSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessAddListener) request.getListener()).onUserAccessAddFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_UPDATE_USER_ACCESS:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    String userAccessJsonStr = request.getParam("user_access_json_str");
                    // The update case hands the entry to addUserAccess, the same call the add case
                    // uses.
                    if (userAccessJsonStr != null) {
                        UserAccess userAccess = GsonProvider.getGson().fromJson(userAccessJsonStr, UserAccess.class);
                        if (userAccess != null) {
                            DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                            if (deviceInfo != null) deviceInfo.addUserAccess(userAccess);
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessUpdateListener) request.getListener()).onUserAccessUpdateSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessUpdateListener) request.getListener()).onUserAccessUpdateFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_DELETE_USER_ACCESS:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessDeleteListener) request.getListener()).onUserAccessDeleteSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessDeleteListener) request.getListener()).onUserAccessDeleteFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_GET_USER_ACCESS_LIST:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    JsonObject jsonObject = response.getJson();
                    Type type = new TypeToken<ArrayList<UserAccess>>() {
                    }.getType();
                    List<UserAccess> userAccessList = null;
                    // Without a userAccessList member the cache is left alone. With one, the
                    // parsed list replaces the device's list outright.
                    if (jsonObject != null && jsonObject.get("userAccessList") != null) {
                        userAccessList = GsonProvider.getGson().fromJson(jsonObject.get("userAccessList"), type);
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                        if (deviceInfo != null) {
                            deviceInfo.setUserAccessList(userAccessList);
                        }
                    }
                    if (userAccessList != null) {
                        for (UserAccess userAccess : userAccessList) {
                            LogUtils.println("------ user access type: " + userAccess.getAccessType());
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessListListener) request.getListener()).onUserAccessListRetrievalSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessListListener) request.getListener()).onUserAccessListRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES:
                if (responseCode == 200) {
                    JsonObject jsonObject = response.getJson();
                    Type type = new TypeToken<ArrayList<UserAccess>>() {
                    }.getType();
                    List<UserAccess> userAccessList = null;
                    // Groups the flat items array by each entry's device id, keeping array order
                    // inside each group. For example, items A1 (dev1), A2 (dev2) and A3 (dev1)
                    // give dev1 → [A1, A3] and dev2 → [A2].
                    HashMap<String, List<UserAccess>> userAccessMap = new HashMap<>();
                    if (jsonObject != null && jsonObject.get("items") != null) {
                        userAccessList = GsonProvider.getGson().fromJson(jsonObject.get("items"), type);
                    }
                    if (userAccessList != null) {
                        for (UserAccess userAccess : userAccessList) {
                            if (userAccess != null) {
                                List<UserAccess> userAccessListForOneDevice = null;
                                String deviceIdForThisUserAccess = userAccess.getDeviceId();
                                // HashMap allows a null key, so entries with no device id are
                                // grouped together under null.
                                userAccessListForOneDevice = userAccessMap.get(deviceIdForThisUserAccess);
                                if (userAccessListForOneDevice == null) {
                                    userAccessListForOneDevice = new ArrayList<>();
                                    userAccessMap.put(deviceIdForThisUserAccess, userAccessListForOneDevice);
                                }
                                userAccessListForOneDevice.add(userAccess);
                            }
                        }

                        // Runs only when items parsed to a list, and touches only devices from the
                        // MINE id list. Each gets its group, or null when the reply had no entries
                        // for it. Continuing the example, if dev1 and dev3 are mine, dev1 gets
                        // [A1, A3], dev3 gets null, and the dev2 group is not stored.
                        List<String> deviceIdList = DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.MINE, false);
                        for (String id : deviceIdList) {
                            DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(id);
                            if (deviceInfo != null) {
                                deviceInfo.setUserAccessList(userAccessMap.get(id));
                            }
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessForAllDevicesListener) request.getListener()).onUserAccessForAllDevicesRetrievalSucceeded();
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.UserAccessForAllDevicesListener) request.getListener()).onUserAccessForAllDevicesRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_SEND_USER_INVITATION:
                if (responseCode == 200) {
                    if (request.getListener() != null) {
                        ((DevicesManager.UserInvitationListener) request.getListener()).onUserInvitationSendSucceeded();
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.UserInvitationListener) request.getListener()).onUserInvitationSendFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES:
                if (responseCode == 200) {
                    JsonObject jsonObject = response.getJson();
                    Type type = new TypeToken<ArrayList<UserInvitation>>() {
                    }.getType();
                    List<UserInvitation> userInvitationList = null;
                    // Each invitation goes to the cached device named by its own deviceId, and
                    // invitations for uncached devices are dropped. The devices' invitation lists
                    // are not cleared here first; each call passes every invitation to
                    // addUserInvitation.
                    if (jsonObject != null && jsonObject.get("items") != null) {
                        userInvitationList = GsonProvider.getGson().fromJson(jsonObject.get("items"), type);
                    }
                    if (userInvitationList != null) {
                        for (UserInvitation userInvitation : userInvitationList) {
                            if (userInvitation != null) {
                                String deviceIdForThisUserInvitation = userInvitation.getDeviceId();
                                DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceIdForThisUserInvitation);
                                if (deviceInfo != null) {
                                    deviceInfo.addUserInvitation(userInvitation);
                                }
                            }
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.InvitationListForAllDevicesListener) request.getListener()).onInvitationListForAllDevicesRetrievalSucceeded();
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.InvitationListForAllDevicesListener) request.getListener()).onInvitationListForAllDevicesRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_RETRIEVE_FIRMWARE_INFO:
                // Read before the code check because the failure callback also reports it.
                deviceId = request.getParam("deviceId");
                if (responseCode == 200) {
                    if (deviceId != null) {
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceById(deviceId);
                        if (deviceInfo != null && response.getJson() != null) {
                            LogUtils.println("firmware info from REST API: \n" + response.getResponse());
                            try {
                                FirmwareInfo firmwareInfo = GsonProvider.getGson().fromJson(response.getJson(), FirmwareInfo.class);
                                // A device without a hardware object throws here. The catch turns
                                // that into a failure callback with code 0.
                                deviceInfo.getHardware().setFirmwareInfo(firmwareInfo);
                                // Any non-null upgradeAvailable value, whatever it holds, counts
                                // as out of date. A null FirmwareInfo or a null field counts as up
                                // to date.
                                if (firmwareInfo != null && firmwareInfo.getUpgradeAvailable() != null) {
                                    //firmware is out of date
                                    deviceInfo.setFirmwareStatus(Device.FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE);
                                } else {
                                    //firmware is up to date
                                    deviceInfo.setFirmwareStatus(Device.FirmwareStatusType.FIRMWARE_STATUS_UP_TO_DATE);
                                }
                                // Stored under the ownership that the device list gave it, as in
                                // the other detail handlers here.
                                DevicesManager.getInstance().addDevice(deviceInfo, deviceInfo.isMyDevice());
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (request.getListener() != null) {
                                    ((DevicesManager.FirmwareInfoListener) request.getListener()).onFirmwareInfoRetrievalFailed(deviceId, 0, null);
                                }
                                // This break leaves the whole switch and skips the success
                                // callback below, so the listener gets a single callback.
                                break;
                            }
                        }
                    }
                    // Also reached when the device is not cached or the body is null; success is
                    // then reported with no cache change.
                    if (request.getListener() != null) {
                        ((DevicesManager.FirmwareInfoListener) request.getListener()).onFirmwareInfoRetrievalSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.FirmwareInfoListener) request.getListener()).onFirmwareInfoRetrievalFailed(deviceId, responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_SERVICE_INFO:
                deviceId = request.getParam("deviceId");

                if (responseCode == 200) {

                    if (deviceId != null) {
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceById(deviceId);
                        JsonObject deviceInfoJson = response.getJson();
                        if (deviceInfo != null && deviceInfoJson != null) {
                            LogUtils.println("device info from REST API: \n" + response.getResponse());
                            try {
                                // Gson's getAsJsonObject returns null for a missing member. A
                                // reply lacking any level of cap.cam.motionService or
                                // settings.cam.motionService therefore throws on the next call and
                                // ends in the catch.
                                JsonObject serviceCapabilitiesJson = deviceInfoJson
                                        .getAsJsonObject("cap")
                                        .getAsJsonObject("cam")
                                        .getAsJsonObject("motionService");
                                JsonObject serviceSettingsJson = deviceInfoJson
                                        .getAsJsonObject("settings")
                                        .getAsJsonObject("cam")
                                        .getAsJsonObject("motionService");

                                DeviceServiceCapabilitiesSimple capabilities = GsonProvider.getGson().fromJson(serviceCapabilitiesJson, DeviceServiceCapabilitiesSimple.class);
                                DeviceServiceSettings settings = GsonProvider.getGson().fromJson(serviceSettingsJson, DeviceServiceSettings.class);
                                // The motion service parts go into the cached device's existing
                                // capability and settings objects. A device missing either chain
                                // throws, and that is reported as a failure.
                                deviceInfo.getCapabilities().getCamCapabilities().setMotionServiceCapabilities(capabilities);
                                deviceInfo.getSettings().getCamSettings().setMotionServiceSettings(settings);
                                DevicesManager.getInstance().addDevice(deviceInfo, deviceInfo.isMyDevice());
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (request.getListener() != null) {
                                    ((DevicesManager.ServiceInfoListener) request.getListener()).onServiceInfoFailed(deviceId, 0, null);
                                }
                                // Leaves the switch so the success callback below does not also
                                // fire.
                                break;
                            }
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.ServiceInfoListener) request.getListener()).onServiceInfoRetrievalSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.ServiceInfoListener) request.getListener()).onServiceInfoFailed(deviceId, responseCode, errorResponse);
                    }
                }
                break;

            case DEVICES_SERVICE_CAPABILITIES:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    if (deviceId != null) {
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceById(deviceId);
                        JsonObject capabilitiesJson = response.getJson();
                        if (deviceInfo != null && capabilitiesJson != null) {
                            LogUtils.println("device capabilities from REST API: \n" + response.getResponse());
                            try {
                                // Here the body is the capabilities object itself, so the path
                                // starts at cam rather than cap.cam.
                                JsonObject serviceCapabilitiesJson = capabilitiesJson
                                        .getAsJsonObject("cam")
                                        .getAsJsonObject("motionService");
                                DeviceServiceCapabilitiesSimple capabilities = GsonProvider.getGson().fromJson(serviceCapabilitiesJson, DeviceServiceCapabilitiesSimple.class);

                                deviceInfo.getCapabilities().getCamCapabilities().setMotionServiceCapabilities(capabilities);
                                DevicesManager.getInstance().addDevice(deviceInfo, deviceInfo.isMyDevice());

                            } catch (Exception e) {
                                // Unlike the service info case, a parse failure is only logged,
                                // and the success callback below still fires.
                                e.printStackTrace();
                            }
                        }
                    }

                    if (request.getListener() != null) {
                        ((DevicesManager.ServiceCapabilitiesListener) request.getListener()).onServiceCapabilitiesRetrievalSucceeded();
                    }
                } else {
                    // Failure for this endpoint carries neither a code nor an error body.
                    if (request.getListener() != null) {
                        ((DevicesManager.ServiceCapabilitiesListener) request.getListener()).onServiceCapabilitiesRetrievalFailed();
                    }
                }
                break;

            case DEVICES_GET_AUDIO_TRACK_LIST:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    JsonObject audioTrackListJson = response.getJson();
                    List<AudioTrack> audioTrackList = null;
                    Type listType = new TypeToken<ArrayList<AudioTrack>>() {}.getType();
                    if (audioTrackListJson == null || audioTrackListJson.get("items") == null) {
                        //no audio track info returned; the device's list is left unchanged
                    } else {
                        // The parsed list replaces the cached one even for an empty items array,
                        // which leaves the device with an empty list.
                        audioTrackList = GsonProvider.getGson().fromJson(audioTrackListJson.get("items"), listType);
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                        if (deviceInfo != null) {
                            deviceInfo.setAudioTrackList(audioTrackList);
                        }
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.AudioTrackListListener) request.getListener()).onAudioTrackListRetrievalSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.AudioTrackListListener) request.getListener()).onAudioTrackListRetrievalFailed(responseCode, errorResponse);
                    }
                }

                break;

            case DEVICES_PLAY_AUDIO_TRACK:
                if (responseCode == 200) {
                    deviceId = request.getParam("deviceId");
                    if (request.getListener() != null) {
                        ((DevicesManager.AudioTrackStatusListener) request.getListener()).onAudioTrackStatusChanged(deviceId, AudioTrackStatus.STARTED);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.AudioTrackStatusListener) request.getListener()).onAudioTrackStatusChangeFailed(responseCode, errorResponse);
                    }
                }

                break;

            case DEVICES_FIRMWARE_UPGRADE:
                deviceId = request.getParam("deviceId");

                if (responseCode == 200) {
                    LogUtils.println("=========== firmware upgrade succeeded!");
                    // On 200 the cached device is marked as having a firmware update in progress.
                    // This needs the device to have a status object.
                    Device cachedDevice = DevicesManager.getInstance().getOriginalDeviceById(deviceId);
                    if (cachedDevice != null) {
                        cachedDevice.getStatus().setFirmwareUpdateInProgress(true);
                    }
                    if (request.getListener() != null) {
                        ((DevicesManager.FirmwareUpgradeListener) request.getListener()).onFirmwareUpgradeSucceeded(deviceId);
                    }
                } else {
                    ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                    if (request.getListener() != null) {
                        ((DevicesManager.FirmwareUpgradeListener) request.getListener()).onFirmwareUpgradeFailed(deviceId, responseCode, errorResponse);
                    }
                    LogUtils.println("=========== firmware upgrade Failed! responseCode = " + responseCode);
                }
                break;

            // Any endpoint without a case here is dropped after its request was unregistered, and
            // no listener is called.
            default:
                break;
        }
    }

    private class DeviceListResponse {
        @SerializedName("items")
        @Expose
        private List<DeviceInfo> devices;

        /**
         * Has no bounds or null check, so callers must stay below getDeviceCount, as
         * parseDeviceList does.
         */
        Device getDevice(int position) {
            return devices.get(position);
        }

        /**
         * A null list counts as zero devices, which keeps the parse loop from calling getDevice.
         */
        int getDeviceCount() {
            return devices == null ? 0 : devices.size();
        }

    }
}
