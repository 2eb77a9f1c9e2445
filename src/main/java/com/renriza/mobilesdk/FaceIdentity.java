package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A face recognition profile: its label, its images and the push setting. Fields left null are
 * not sent, so an update built from FaceIdentity(id) carries only what was set on it.
 */
public class FaceIdentity {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("primaryImageId")
    private String primaryImageId;

    @Expose
    @SerializedName("notification")
    private FaceIdentityNotification notification;

    @Expose
    @SerializedName("imageIds")
    private List<String> imageIds;

    public FaceIdentity() {
    }

    public FaceIdentity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrimaryImageId() {
        return primaryImageId;
    }

    public void setPrimaryImageId(String primaryImageId) {
        this.primaryImageId = primaryImageId;
    }

    public FaceIdentityNotification getNotification() {
        return notification;
    }

    public void setNotification(FaceIdentityNotification notification) {
        this.notification = notification;
    }

    /**
     * Null when the server sent no "imageIds".
     */
    public List<String> getImageIds() {
        return imageIds;
    }
}
