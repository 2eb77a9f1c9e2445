package com.elmevel.tendsecure.model;

import android.graphics.Bitmap;

/**
 * One cell of the face photo grid. View type 0 is a photo (its bitmap may arrive later), 1 the
 * camera tile that adds a photo.
 */
public class FacePhotoModel {
    private String imageId;
    private Bitmap bitmap;
    private int viewType;

    public FacePhotoModel(String imageId, Bitmap bitmap, int viewType) {
        this.imageId = imageId;
        this.bitmap = bitmap;
        this.viewType = viewType;
    }

    public FacePhotoModel(String imageId, int viewType) {
        this(imageId, null, viewType);
    }

    public String getImageId() {
        return imageId;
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
}
