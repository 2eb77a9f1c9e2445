package com.elmevel.tendsecure.events.cam_controls;

/**
 * Event is posted when the camera video mode is toggled.
 */
public class CCCameraVideoToggleEvent {
    String mMode;

    /**
     * The mode string is stored unchecked, and getMode returns any value as given, including null.
     */
    public CCCameraVideoToggleEvent(String mode){
        mMode=mode;
    }

    public String getMode(){
        return mMode;
    }
}
