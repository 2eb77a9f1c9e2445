package com.elmevel.tendsecure.events.cam_controls;

/**
 * Event is posted to hide the camera control panel
 */
public class CCHideCamControls {
}
