/*
 * Holds a face identity's push-notification setting as a nullable Boolean mapped by Gson; readers
 * see a missing value as false.
 */
package com.elmevel.tendsecure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.mobilesdk.FaceIdentityNotification;

public class FaceIdentityNotificationModel {

    @Expose
    @SerializedName("push")

    private Boolean push;

    public boolean isPushEnabled() {
        return push == null ? false : push;
    }

    public void setPushEnabled(boolean pushEnabled) {
        // The field ends up equal to pushEnabled either way; the check only skips the write when
        // the value already matches.
        if (push == null || push.booleanValue() != pushEnabled){
            push = pushEnabled;
        }
    }
    public static FaceIdentityNotificationModel cloneByFaceIndentityNotification(FaceIdentityNotification notification){
        FaceIdentityNotificationModel obj;
        // Null input gives null; otherwise a new model is built that copies only the push flag.
        if (notification == null){
            obj = null;
        } else{
            obj = new FaceIdentityNotificationModel();
            obj.setPushEnabled(notification.isPushEnabled());
        }

        return obj;
    }
}
