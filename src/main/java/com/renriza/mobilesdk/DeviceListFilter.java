package com.renriza.mobilesdk;

/**
 * Flags sent with the device list request. All are false by default, so the whole list is
 * requested.
 */
public class DeviceListFilter {

    private boolean onlineOnly;

    private boolean mineOnly;

    private boolean friendsOnly;

    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    public boolean isMineOnly() {
        return mineOnly;
    }

    public boolean isFriendsOnly() {
        return friendsOnly;
    }
}
