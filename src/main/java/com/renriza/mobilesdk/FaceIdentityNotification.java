/*
 * Holds a face identity's push flag. Being primitive, it reads false when "push" is absent and is
 * written on every serialization, so an update carrying this object always states the flag.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Notification settings of a face identity, sent as {"push":true|false}.
 */
public class FaceIdentityNotification {

    @Expose
    @SerializedName("push")
    private boolean pushEnabled;

    public FaceIdentityNotification() {
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
