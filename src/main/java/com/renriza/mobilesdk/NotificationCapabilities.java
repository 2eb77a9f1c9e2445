package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *  Notification representation of notification capabilities.
 */
public class NotificationCapabilities {


    /**
     * Notification filter property. This is used for getting/setting notification filter.
     */
    public enum Filter {

        /**
         * Basic motion detection.
         *
         */
        @SerializedName("basicMotion") BASIC_MOTION,
        /**
         * Objects and people detection.
         *
         */
        @SerializedName("objectsAndPeople") OBJECTS_AND_PEOPLE,
        /**
         * Object or people detection.
         *
         */
        @SerializedName("objectsOrPeople") OBJECTS_OR_PEOPLE,
        /**
         * People detection.
         *
         */
        @SerializedName("peopleOnly") PEOPLE_ONLY
    }


    /**
     * Absent flags read as false; filterList is null when absent.
     */
    @Expose
    @SerializedName("push")
    private Boolean pushNotificationSupported;

    @Expose
    @SerializedName("email")
    private Boolean emailNotificationSupported;

    @Expose
    @SerializedName("filterList")
    private List<Filter> filterList;


    // region Accessors

    /**
     * Indicate if the push notification is supported of not.
     * @return boolean value of the notification support. false by default if not available.
     */
    public boolean isPushNotificationSupported() {
        return pushNotificationSupported == null ? false : pushNotificationSupported;
    }

    /**
     * Package-private. Stores a non-null value, so later reads report it instead of the false
     * default.
     */
    void setPushNotificationSupported(boolean supported) {
        pushNotificationSupported = supported;
    }

    /**
     * Indicate if the email notification is supported of not.
     * @return boolean value of the notification support. false by default if not available.
     */
    public boolean isEmailNotificationSupported() {
        return emailNotificationSupported == null ? false : emailNotificationSupported;
    }

    void setEmailNotificationSupported(boolean supported) {
        emailNotificationSupported = supported;
    }

    /**
     * The list of filters that supported. null by default.
     *
     * @return the list of filters that the device supports.
     */
    public List<Filter> getFilterList() {
        return filterList;
    }

    //// endregion

}
