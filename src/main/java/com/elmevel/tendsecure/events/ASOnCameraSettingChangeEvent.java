package com.elmevel.tendsecure.events;

/**
 * Posted when a camera setting has changed, so the app settings list is rebuilt.
 */
public class ASOnCameraSettingChangeEvent {
}
