package com.elmevel.tendsecure.events.cam_controls;

/**
 * Event is posted on switching/toggling audio alert mode
 */
public class CCAudioAlertToggleEvent {
    String mMode;

    /**
     * The mode string is stored as passed, with no validation or null check.
     */
    public CCAudioAlertToggleEvent(String mode){
        mMode=mode;
    }

    public String getMode(){
        return mMode;
    }
}
