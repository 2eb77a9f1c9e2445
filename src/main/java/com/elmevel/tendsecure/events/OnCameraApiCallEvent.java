package com.elmevel.tendsecure.events;

/**
 * Posted when a request is sent to the camera's set-up API; the text describes the request.
 */
public class OnCameraApiCallEvent {
    private String mApi;

    public OnCameraApiCallEvent(String api) {
        mApi = api;
    }

    public String getApi() {
        return mApi;
    }
}
