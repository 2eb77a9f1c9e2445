package com.elmevel.tendsecure.events.main;

/**
 * Event is posted when the settings of the shown camera are asked for from its page
 */
public class MACameraSettingsEvent {
}
