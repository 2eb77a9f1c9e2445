package com.elmevel.tendsecure.events;

/**
 * Posted when camera set-up has finished and the device list has been refreshed.
 */
public class DeviceAddedEvent {
}
