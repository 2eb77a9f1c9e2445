/*
 * Mutable holder for one notification settings entry: string ids, a headline, enabled and checked
 * flags, an optional Bitmap and an int view type. All of these are read and written through plain
 * accessors.
 */
package com.elmevel.tendsecure.model;

import android.graphics.Bitmap;

public class NotificationSettingsModel {

    /**
     * Fixed at construction because there is no setter, so an instance built with the no-argument
     * constructor keeps it null.
     */
    private String modelId;
    private String identityId;
    private String primaryImageId;
    private boolean isEnabled;
    private boolean isChecked;
    private String headline;
    private Bitmap bitmap;
    private int viewType;

    public NotificationSettingsModel(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Leaves every field at its default: null strings and bitmap, false for both flags and 0 for
     * the view type.
     */
    public NotificationSettingsModel() {
    }

    public String getModelId() {
        return modelId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getPrimaryImageId() {
        return primaryImageId;
    }

    public void setPrimaryImageId(String primaryImageId) {
        this.primaryImageId = primaryImageId;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
