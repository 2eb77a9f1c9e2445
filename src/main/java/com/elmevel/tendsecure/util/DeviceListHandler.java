/*
 * Turns device-list retrieval callbacks into DeviceListRetrievedEvent posts on the default
 * EventBus, carrying true for success and false for failure, so subscribers learn the outcome
 * without being a listener themselves.
 */
package com.elmevel.tendsecure.util;

import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.elmevel.tendsecure.events.DeviceListRetrievedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles device list retrieval results and posts them to the EventBus.
 */
public class DeviceListHandler implements DevicesManager.DeviceListListener {

    /**
     * One eagerly created shared instance, exposed by getInstance only as the listener interface.
     */
    private static final DeviceListHandler handler = new DeviceListHandler();

    public static DevicesManager.DeviceListListener getInstance() {
        return handler;
    }

    @Override
    public void onDeviceListRetrievalSucceeded() {
        EventBus.getDefault().post(new DeviceListRetrievedEvent(true));
    }

    @Override
    public void onDeviceListRetrievalFailed(int errorCode, ErrorResponse errorResponse) {
        // The error code and response are dropped, so subscribers see only false.
        EventBus.getDefault().post(new DeviceListRetrievedEvent(false));
    }
}
