package com.elmevel.tendsecure.events;

import com.renriza.mobilesdk.AuthenticationManager;

/**
 * Posted once a logout has finished; open screens close on it.
 */
public class OnLogOutFinishedEvent {
    private AuthenticationManager.LogoutReason mLogoutReason;

    public OnLogOutFinishedEvent(AuthenticationManager.LogoutReason logoutReason) {
        mLogoutReason = logoutReason;
    }

    public AuthenticationManager.LogoutReason getLogoutReason() {
        return mLogoutReason;
    }
}
