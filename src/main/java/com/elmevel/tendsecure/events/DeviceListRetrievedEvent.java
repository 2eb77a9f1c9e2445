package com.elmevel.tendsecure.events;

/**
 * Posted when a device list retrieval has finished, successfully or not.
 */
public class DeviceListRetrievedEvent {
    private boolean isSuccessful;

    public DeviceListRetrievedEvent(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }
}
