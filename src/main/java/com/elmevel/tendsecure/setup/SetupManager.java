/*
 * Sends the device setup requests and hands each reply back to the caller's listener. Each public
 * request method picks an API and an HTTP method and goes through callAPI. callAPI stores the
 * listener in the shared CallbackManager under a fresh request ID, then asks HttpRequestManager to
 * send the request, naming this object as the reply handler. onResponseReceived takes the listener
 * back out by that ID, parses the body, and picks the success or failure callback from the API
 * type and the status code.
 */
package com.elmevel.tendsecure.setup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.elmevel.tendsecure.listener.HttpResponseListener;
import com.elmevel.tendsecure.listener.RestApiResponseListener;
import com.elmevel.tendsecure.util.GsonUtils;
import com.elmevel.tendsecure.util.Utils;

public class SetupManager implements HttpResponseListener {

    public SetupManager() {

    }

    /**
     * Each listener interface below belongs to one API type; onResponseReceived casts the stored
     * listener to the interface that matches the type it was registered with.
     */
    public interface onWifiListRetrievalListener extends RestApiResponseListener {
        void onWifiListRetrievalSucceeded(SetupVisibleWifi setupVisibleWifi);
        void onWifiListRetrievalFailed();
    }

    public interface onDeviceCheckRetrievalListener extends RestApiResponseListener {
        void onDeviceCheckRetrievalSucceeded(CameraResponse resp);
        void onDeviceCheckRetrievalFailed();
    }

    public interface onDeviceInfoRetrievalListener extends RestApiResponseListener {
        void onDeviceInfoRetrievalSucceeded(SetupInfo setupInfo);
        void onDeviceInfoRetrievalFailed(CameraResponse resp);
    }

    public interface onCameraNamePostListener extends RestApiResponseListener {
       void onCameraNamePostSucceeded(CameraResponse resp);
       void onCameraNamePostFailed(CameraResponse resp);
    }
    public interface onCreateAccountListener extends RestApiResponseListener {
        void onCameraCreateAccountSucceeded(CameraResponse resp);
        void onCameraCreateAccountFailed(CameraResponse resp);
    }
    public interface onDoLoginListener extends RestApiResponseListener {
        void onDoLoginSucceeded(CameraResponse resp);
        void onDoLoginFailed(CameraResponse resp);
    }
    public interface onPostSSIDAndPasswordListener extends RestApiResponseListener {
        void onPostSSIDAndPasswordSucceeded(CameraResponse resp);
        void onPostSSIDAndPasswordFailed(CameraResponse resp);
    }

    /**
     * Sends a GET with no body; the reply reaches the listener through the SETUP_VISIBLE_WIFI case
     * of onResponseReceived.
     */
    public void retrieveWifiList(final onWifiListRetrievalListener listener) {

        callAPI(API.SETUP_VISIBLE_WIFI, RequestMethod.GET, listener);
    }

    public void retrieveDeviceCheck(final onDeviceCheckRetrievalListener listener) {

        callAPI(API.SETUP_CHECK, RequestMethod.GET, listener);
    }

    public void retrieveDeviceInfo(final onDeviceInfoRetrievalListener listener) {

        callAPI(API.SETUP_INFO, RequestMethod.GET, listener);
    }

    /**
     * Sends the Setup as a PUT to SETUP_DEVICE_SETTINGS, and the listener hears back through that
     * same case.
     */
    public void postCameraName(Setup setup, final onCameraNamePostListener listener) {

        callAPI(API.SETUP_DEVICE_SETTINGS, setup, RequestMethod.PUT, listener);
    }

    /**
     * Both postSSIDAndPassword overloads target SETUP_DEVICE_WIFI and share one listener type;
     * they differ only in whether a Setup or a Setup1 is serialized as the body.
     */
    public void postSSIDAndPassword(Setup setup, final onPostSSIDAndPasswordListener listener) {

        callAPI(API.SETUP_DEVICE_WIFI, setup, RequestMethod.PUT, listener);
    }

    public void postSSIDAndPassword(Setup1 setup1, final onPostSSIDAndPasswordListener listener) {

        callAPI(API.SETUP_DEVICE_WIFI, setup1, RequestMethod.PUT, listener);
    }

    /**
     * doLogin and createAccount send POSTs, while every other request here uses GET or PUT.
     */
    public void doLogin(Setup setup, final onDoLoginListener listener) {

        callAPI(API.SETUP_OWNER_DO_LOGIN, setup, RequestMethod.POST, listener);
    }

    public void createAccount(Setup setup, final onCreateAccountListener listener) {

        callAPI(API.SETUP_OWNER_DO_CREATE, setup, RequestMethod.POST, listener);
    }

    /**
     * This method accepts any RestApiResponseListener, so callers must pair each API with the
     * listener interface its onResponseReceived case casts to. A mismatch throws
     * ClassCastException when the reply arrives.
     */
    public void callAPI(API type, RequestMethod method, RestApiResponseListener listener) {

        String requestId = Utils.generateKey();

        // The listener is registered before the request is sent, so it is already stored under
        // requestId whenever the reply for that ID comes back.
        CallbackManager.getInstance().putCallback(requestId, new CallbackInfo(type, listener));

        // Passing null sends no body, and this object receives the reply through
        // onResponseReceived.
        HttpRequestManager.callApi(requestId, type, null, method, this);
    }

    public void callAPI(API type, Setup1 setup1, RequestMethod method, RestApiResponseListener listener) {
        String requestId = Utils.generateKey();

        CallbackManager.getInstance().putCallback(requestId, new CallbackInfo(type, listener));

        // The payload passes through Gson twice: toJson gives text, and reparsing that text gives
        // the JsonObject that HttpRequestManager takes. getAsJsonObject throws if the text is not
        // a JSON object.
        String setupJson = GsonUtils.getGson().toJson(setup1);


        JsonParser jsonParser = new JsonParser();
        JsonObject eventJsonObject = jsonParser.parse(setupJson).getAsJsonObject();
        HttpRequestManager.callApi(requestId, type, eventJsonObject, method, this);
    }

    public void callAPI(API type, Setup setup, RequestMethod method, RestApiResponseListener listener) {

        String requestId = Utils.generateKey();

        CallbackManager.getInstance().putCallback(requestId, new CallbackInfo(type, listener));

        // Same conversion as the Setup1 overload: the Gson text is reparsed into a JsonObject for
        // the request body.
        String setupJson = GsonUtils.getGson().toJson(setup);

        JsonParser jsonParser = new JsonParser();
        JsonObject eventJsonObject = jsonParser.parse(setupJson).getAsJsonObject();
        HttpRequestManager.callApi(requestId, type, eventJsonObject, method, this);

    }

    @Override
    public void onResponseReceived(String requestId, int responseCode, String contentStr) {

        // Removing the entry rather than reading it means each request ID is dispatched at most
        // once; a second reply for the same ID finds null and is ignored.
        CallbackInfo callback = CallbackManager.getInstance().removeCallback(requestId);

        // With no body, or with a stored entry that lacks a type or a listener, nothing is called,
        // so the listener never hears about that request.
        if (contentStr != null && callback != null && callback.getCallbackType() != null && callback.getCallback() != null) {

        CameraResponse response = null;
            try {
                // Every reply is first read as a generic CameraResponse. On a syntax error,
                // response stays null, and the cases below pass that null to listeners that take a
                // CameraResponse.
                response = GsonUtils.getGson().fromJson(contentStr, CameraResponse.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }

       // The branch comes from the API type stored at registration, not from anything in the
       // reply.
       switch (callback.getCallbackType()) {

                case SETUP_VISIBLE_WIFI:

                    // Only status 200 counts as success; any other code, including 201 or 204,
                    // takes the failure callback.
                    if (responseCode == 200) {

                        // The body is parsed again into the specific model. A syntax error here
                        // goes to the failure callback.
                        SetupVisibleWifi setupVisibleWifi;
                        try {
                            setupVisibleWifi = GsonUtils.getGson().fromJson(contentStr, SetupVisibleWifi.class);
                        } catch (JsonSyntaxException e) {
                            ((onWifiListRetrievalListener) callback.getCallback()).onWifiListRetrievalFailed();
                            // This break leaves the switch, so the success callback is skipped
                            // after a parse failure.
                            break;
                        }

                        ((onWifiListRetrievalListener) callback.getCallback()).onWifiListRetrievalSucceeded(setupVisibleWifi);

                    } else {

                        ((onWifiListRetrievalListener) callback.getCallback()).onWifiListRetrievalFailed();

                    }

                    break;

                case SETUP_CHECK:

                    // The check failure callback takes no argument, so the parsed response is
                    // dropped on that path.
                    if (responseCode == 200) {

                        ((onDeviceCheckRetrievalListener) callback.getCallback()).onDeviceCheckRetrievalSucceeded(response);

                    } else {

                        ((onDeviceCheckRetrievalListener) callback.getCallback()).onDeviceCheckRetrievalFailed();

                    }

                    break;

                case SETUP_INFO:

                    if (responseCode == 200) {

                        SetupInfo setupinfo;
                        // Unlike the wifi case, the failure callback here receives the generic
                        // response, even when only the SetupInfo parse failed.
                        try {
                            setupinfo = GsonUtils.getGson().fromJson(contentStr, SetupInfo.class);
                        } catch (JsonSyntaxException e) {
                            ((onDeviceInfoRetrievalListener) callback.getCallback()).onDeviceInfoRetrievalFailed(response);
                            break;
                        }

                        ((onDeviceInfoRetrievalListener) callback.getCallback()).onDeviceInfoRetrievalSucceeded(setupinfo);

                    } else {

                        ((onDeviceInfoRetrievalListener) callback.getCallback()).onDeviceInfoRetrievalFailed(response);

                    }

                    break;

                // The remaining cases use only the generic CameraResponse and differ just in which
                // listener interface and method they call.
                case SETUP_DEVICE_SETTINGS:

                    if (responseCode == 200) {

                        ((onCameraNamePostListener) callback.getCallback()).onCameraNamePostSucceeded(response);

                    } else {

                        ((onCameraNamePostListener) callback.getCallback()).onCameraNamePostFailed(response);

                    }

                    break;
                case SETUP_OWNER_DO_LOGIN:
                    if (responseCode == 200) {

                        ((onDoLoginListener) callback.getCallback()).onDoLoginSucceeded(response);

                    } else {

                        ((onDoLoginListener) callback.getCallback()).onDoLoginFailed(response);
                    }

                    break;
                case SETUP_OWNER_DO_CREATE:
                    if (responseCode == 200) {

                        ((onCreateAccountListener) callback.getCallback()).onCameraCreateAccountSucceeded(response);

                    } else {

                        ((onCreateAccountListener) callback.getCallback()).onCameraCreateAccountFailed(response);
                    }

                    break;
                case SETUP_DEVICE_WIFI:
                    if (responseCode == 200) {

                        ((onPostSSIDAndPasswordListener) callback.getCallback()).onPostSSIDAndPasswordSucceeded(response);

                    } else {

                        ((onPostSSIDAndPasswordListener) callback.getCallback()).onPostSSIDAndPasswordFailed(response);
                    }

                    break;
                // Any other API type is dropped; its callback entry has already been removed, so
                // no listener is told.
                default:
                    break;

          }

       }

    }

}
