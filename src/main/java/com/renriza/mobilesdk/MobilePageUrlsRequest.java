/*
 * Fetches the partner's mobile page URLs. requestMobilePageUrls registers a PendingRequest under
 * the caller's id, then sends a JSON body holding the partner id through HttpRequestSender, with
 * this object as the response listener. onResponseReceived looks the request up again by that id,
 * stores each top-level entry of a 200 response in MobilePageUrlsManager under its key, and
 * reports success or the failing status code to the listener held in the pending request.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Makes a call to the app server to retrieve mobile page urls
 */
class MobilePageUrlsRequest implements ResponseListener {
    void requestMobilePageUrls(String requestId, final MobilePageUrlsManager.MobilePageUrlsListener listener) {
        try {

            // Registration must come before sending, because onResponseReceived finds the endpoint
            // and listener only through the entry stored under this id.
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.MOBILE_PAGE_URLS, listener);
            RequestRegistry.getInstance().register(requestId, pendingRequest);

            JsonObject body = new JsonObject();
            body.addProperty("partnerId", SdkConfig.getPartnerId());

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.MOBILE_PAGE_URLS, null, body, this);

        } catch (Exception ex) {
            ex.printStackTrace();
            // No HTTP response was received, so a response code of 0 is reported.
            if (listener != null) {
                listener.onMobilePageUrlsRetrievalFailed(0, null);
            }
        }
    }

    @Override
    public void onResponseReceived(String requestId, ApiResponse response) {
        PendingRequest pendingRequest = RequestRegistry.getInstance().getRequest(requestId);

        // A null response, or an id with no registered request, ends the method without notifying
        // any listener.
        if (response != null && pendingRequest != null && pendingRequest.getEndpoint() != null) {
            MobilePageUrlsManager.MobilePageUrlsListener listener;
            int responseCode = response.getResponseCode();

            switch( pendingRequest.getEndpoint() ) {
                case MOBILE_PAGE_URLS:
                    // Only exactly 200 counts as success; a 204 or 304 takes the failure branch
                    // and passes that code on.
                    if( responseCode == 200 ) {
                        JsonObject content = response.getJson();

                        if( content != null ){
                            for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
                                // Each entry is parsed separately, so a value that fails to parse
                                // into MobilePageUrl is logged and skipped while the other keys
                                // are still stored.
                                try {
                                    String name = entry.getKey();
                                    MobilePageUrl urls = GsonProvider.getGson().fromJson(entry.getValue(), MobilePageUrl.class);

                                    MobilePageUrlsManager.getInstance().putMobilePageUrl(name, urls);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        if ((listener = (MobilePageUrlsManager.MobilePageUrlsListener) pendingRequest.getListener()) != null){
                            listener.onMobilePageUrlsRetrievalSucceeded();
                        }
                    }else{

                        if ((listener = (MobilePageUrlsManager.MobilePageUrlsListener) pendingRequest.getListener())!= null)
                            listener.onMobilePageUrlsRetrievalFailed(responseCode, null);
                            return;
                    }
            }
        }
    }
}
