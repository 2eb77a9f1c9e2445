package com.elmevel.tendsecure.events.cam_controls;

import com.elmevel.tendsecure.view.MinionToggleView;

/**
 * Event is posted to tell the system that camera or minion is selected
 */
public class CCMinionToggleEvent {
    MinionToggleView.MODE mMode;

    /**
     * The mode is fixed at construction; null is accepted and returned as is by getMode.
     */
    public CCMinionToggleEvent(MinionToggleView.MODE mode) {
        mMode = mode;
    }

    /**
     * Get the Mode that is currently toggled
     *
     * @return MODE
     */
    public MinionToggleView.MODE getMode() {
        return mMode;
    }
}
