package com.elmevel.tendsecure.listener;

/**
 * Marker for the camera set-up API callbacks that SetupManager keeps per request.
 */
public interface RestApiResponseListener {
}
