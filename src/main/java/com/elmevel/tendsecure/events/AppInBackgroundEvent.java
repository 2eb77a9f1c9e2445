package com.elmevel.tendsecure.events;

/**
 * Posted when the app has gone to the background (no activity resumed for a short while).
 */
public class AppInBackgroundEvent {
}
