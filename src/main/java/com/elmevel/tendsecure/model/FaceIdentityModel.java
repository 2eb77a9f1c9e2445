/*
 * Represents a face identity with Gson-mapped label, primary image id, image ids, id and
 * notification settings. cloneByFaceIndentity converts an SDK FaceIdentity into this model and
 * converts its notification through FaceIdentityNotificationModel.
 */
package com.elmevel.tendsecure.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.mobilesdk.FaceIdentity;

import java.util.ArrayList;
import java.util.List;

public class FaceIdentityModel {
    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("primaryImageId")
    private String primaryImageId;

    @Expose
    @SerializedName("imageIds")
    private List<String> imageIds;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("notification")
    private FaceIdentityNotificationModel notification;

    private int viewType;

    private Bitmap bitmap;

    public FaceIdentityModel(int viewType){
        this.viewType = viewType;
    }

    public int getViewType(){
        return this.viewType;
    }
    public void setViewType(int viewType){
        this.viewType = viewType;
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

    public List<String> getImageIds() {
        return imageIds;
    }

    public void setImageIds(List<String> imageIds) {
        this.imageIds = imageIds;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FaceIdentityNotificationModel getNotification() {
        return notification;
    }

    public void setNotification(FaceIdentityNotificationModel notification) {
        this.notification = notification;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FaceIdentityModel cloneByFaceIndentity(FaceIdentity faceIdentity){
        FaceIdentityModel obj;
        // Null input gives null output. The copy gets view type 0 and no bitmap.
        if (faceIdentity == null){
            obj = null;
        } else{
            obj = new FaceIdentityModel( 0);
            obj.setId(faceIdentity.getId());
            obj.setLabel(faceIdentity.getLabel());
            obj.setPrimaryImageId(faceIdentity.getPrimaryImageId());
            obj.setNotification(FaceIdentityNotificationModel.cloneByFaceIndentityNotification(faceIdentity.getNotification()));

            ArrayList<String> imageIds;
            if (faceIdentity.getImageIds() != null){
                // clone makes a new list holding the same strings, so later changes to the SDK
                // list do not reach this model. A null list becomes an empty one, so a model built
                // here never has null imageIds.
                imageIds = (ArrayList<String>) ((ArrayList<String>) faceIdentity.getImageIds()).clone();
            } else {
                imageIds = new ArrayList<>();
            }
            obj.setImageIds(imageIds);
        }
        return obj;
    }

}
