package com.elmevel.tendsecure.events;

import com.elmevel.tendsecure.model.AppSettingsModel;

/**
 * Posted when the gear of a camera row in the app settings list is tapped.
 */
public class ASGearClickEvent {
    private AppSettingsModel mModel;

    public ASGearClickEvent(AppSettingsModel model) {
        mModel = model;
    }

    public AppSettingsModel getModel() {
        return mModel;
    }
}
