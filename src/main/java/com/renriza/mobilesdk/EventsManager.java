/*
 * Sends GET and PUT requests for a single event and reports the outcome to the caller's listener.
 * Each call takes a fresh request id and registers a PendingRequest under it in RequestRegistry
 * before sending, with this manager as the response listener. onResponseReceived looks the id up
 * again to learn the endpoint and the listener. A send error is reported at once through the
 * listener's failure method. A null listener gets no callback on either path.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

/**
 * Reads and updates single recorded events (GET and PUT /events/{id}); the app uses it to share
 * an event publicly. getInstance() returns null until init() has run; later init() calls keep
 * the first instance.
 */
public class EventsManager extends RequestStateStore implements ResponseListener {

    /**
     * Set only by init and never cleared in this class.
     */
    private static EventsManager instance;

    public static void init() {
        if (instance == null) {
            instance = new EventsManager();
        }
    }

    public static EventsManager getInstance() {
        return instance;
    }

    private EventsManager() {
    }

    public void retrieveEventInfo(String eventId, OnEventInfoRetrievalListener listener) {
        // The same id keys the registry entry and the HTTP request, so the reply can be matched
        // back to its listener.
        String requestId = newRequestId();
        try {
            // Registered before sending: a reply handled before registration would find no entry
            // and be dropped without a callback.
            RequestRegistry.getInstance().add(requestId, new PendingRequest(RestApi.ApiEndpoint.EVENTS_GET_INFO, listener));
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.EVENTS_GET_INFO,
                                          new String[] {eventId}, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            if (listener != null)
                listener.onEventInfoRetrievalFailed();
        }
    }

    /**
     * Sends the fields of event to PUT /events/{event id}. On success the listener gets the event
     * id.
     */
    public void updateEventInfo(Event event, OnEventUpdateListener listener) {
        String requestId = newRequestId();
        try {
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.EVENTS_PUT_INFO, listener);
            // The PUT reply body is never read, so the success callback takes the event id from
            // this parameter.
            pendingRequest.putParam("eventId", event.getId());
            RequestRegistry.getInstance().add(requestId, pendingRequest);

            // The body is the event's JSON form, id included, built with the same Gson that parses
            // GET replies.
            JsonObject payload = GsonProvider.getGson().toJsonTree(event).getAsJsonObject();
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.EVENTS_PUT_INFO,
                                          new String[] {event.getId()}, payload, this);
        } catch (HttpRequestSender.RequestException e) {
            if (listener != null)
                listener.onEventUpdateFailed();
        }
    }

    /**
     * Only code 200 counts as success. A 200 reply without an event body is a retrieval failure.
     */
    @Override
    public void onResponseReceived(String requestId, ApiResponse response) {
        PendingRequest pendingRequest = RequestRegistry.getInstance().get(requestId);
        // A reply without a registered request or without a listener produces no callback.
        if (response == null || pendingRequest == null || pendingRequest.getEndpoint() == null || pendingRequest.getListener() == null)
            return;

        int responseCode = response.getResponseCode();
        LogUtils.println("EventsManager: " + pendingRequest.getEndpoint() + " responseCode=" + responseCode);
        switch (pendingRequest.getEndpoint()) {
            case EVENTS_GET_INFO: {
                OnEventInfoRetrievalListener listener = (OnEventInfoRetrievalListener) pendingRequest.getListener();
                Event event = null;
                // Any other code leaves event null and so reports failure. For example, 404 calls
                // onEventInfoRetrievalFailed, and a 200 whose JSON parses to null does the same.
                if (responseCode == 200)
                    event = GsonProvider.getGson().fromJson(response.getJson(), Event.class);

                if (event != null)
                    listener.onEventInfoRetrievalSucceeded(event);
                else
                    listener.onEventInfoRetrievalFailed();
                break;
            }

            case EVENTS_PUT_INFO: {
                OnEventUpdateListener listener = (OnEventUpdateListener) pendingRequest.getListener();
                // Success depends on the status code alone. A 204, for example, still counts as
                // failure.
                if (responseCode == 200)
                    listener.onEventUpdateSucceeded(pendingRequest.getParam("eventId"));
                else
                    listener.onEventUpdateFailed();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Callbacks for retrieveEventInfo. Failure is reported both for a send error and for a reply
     * that yields no event.
     */
    public interface OnEventInfoRetrievalListener extends ApiListener {
        void onEventInfoRetrievalSucceeded(Event event);

        void onEventInfoRetrievalFailed();
    }

    public interface OnEventUpdateListener extends ApiListener {
        /**
         * eventId is the id of the updated event.
         */
        void onEventUpdateSucceeded(String eventId);

        void onEventUpdateFailed();
    }
}
