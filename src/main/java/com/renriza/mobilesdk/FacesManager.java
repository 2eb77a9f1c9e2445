package com.renriza.mobilesdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Front end for face identity requests, and the cache of the identity list. getInstance()
 * returns null until init() has run; later init() calls keep the first instance. Results arrive
 * only through the listeners.
 */
public class FacesManager extends RequestStateStore {

    private static FacesManager instance;

    private final FacesRequests facesRequests = new FacesRequests();

    /**
     * Null until a list has been retrieved (or when the server had none); callers fetch it then.
     */
    private List<FaceIdentity> faceIdentityList;

    public static void init() {
        if (instance == null) {
            instance = new FacesManager();
        }
    }

    public static FacesManager getInstance() {
        return instance;
    }

    private FacesManager() {
    }

    public List<FaceIdentity> getFaceIdentityList() {
        return faceIdentityList;
    }

    public void retrieveFaceIdentities(OnRetrieveFaceIdentitiesListener listener) {
        facesRequests.getFaceIdentities(newRequestId(), listener);
    }

    public void retrieveFaceIdentity(String faceIdentityId, OnRetrieveFaceIdentityListener listener) {
        facesRequests.getFaceIdentity(newRequestId(), faceIdentityId, listener);
    }

    /**
     * Creates an identity; with an image it goes as one multipart request, without as JSON.
     */
    public void postFaceIdentity(String name, boolean pushEnabled, File faceImageFile, OnPostFaceIdentityListener listener) {
        if (faceImageFile != null) {
            facesRequests.postFaceIdentityWithFile(newRequestId(), name, pushEnabled, faceImageFile, listener);
        } else {
            facesRequests.postFaceIdentity(newRequestId(), name, pushEnabled, listener);
        }
    }

    /**
     * Sends the fields set on identity. The listener may be null.
     */
    public void updateFaceIdentity(FaceIdentity identity, OnUpdateFaceIdentityListener listener) {
        facesRequests.updateFaceIdentity(newRequestId(), identity, listener);
    }

    public void deleteFaceIdentity(String faceIdentityId, OnDeleteFaceIdentityListener listener) {
        facesRequests.deleteFaceIdentity(newRequestId(), faceIdentityId, listener);
    }

    public void postFaceIdentityImage(String faceIdentityId, File faceImageFile, OnPostFaceIdentityImageListener listener) {
        facesRequests.postFaceIdentityImage(newRequestId(), faceIdentityId, faceImageFile, listener);
    }

    public void retrieveFaceIdentityImage(String faceIdentityId, String faceImageId, OnRetrieveFaceIdentityImageListener listener) {
        facesRequests.getFaceIdentityImage(newRequestId(), faceIdentityId, faceImageId, listener);
    }

    public void deleteFaceIdentityImage(String faceIdentityId, String faceImageId, OnDeleteFaceIdentityImageListener listener) {
        facesRequests.deleteFaceIdentityImage(newRequestId(), faceIdentityId, faceImageId, listener);
    }

    /**
     * Replaces the cached identity with the same id, or adds it at the end.
     */
    synchronized void cacheFaceIdentity(FaceIdentity identity) {
        if (identity == null) {
            return;
        }
        if (faceIdentityList == null) {
            faceIdentityList = new ArrayList<FaceIdentity>();
        }
        for (int i = 0; i < faceIdentityList.size(); i++) {
            String id = faceIdentityList.get(i).getId();
            if (id != null && id.equals(identity.getId())) {
                faceIdentityList.set(i, identity);
                return;
            }
        }
        faceIdentityList.add(identity);
    }

    /**
     * Replaces the whole cached list; null clears it.
     */
    synchronized void cacheFaceIdentities(List<FaceIdentity> identities) {
        faceIdentityList = identities;
    }

    public interface OnPostFaceIdentityListener extends ApiListener {
        void onPostFaceIdentitySucceeded(FaceIdentity faceIdentity);

        void onPostFaceIdentityFailed(int responseCode, String reason);
    }

    public interface OnRetrieveFaceIdentitiesListener extends ApiListener {
        /**
         * faceIdentities is null when the server has none.
         */
        void onRetrieveFaceIdentitiesSucceeded(List<FaceIdentity> faceIdentities);

        void onRetrieveFaceIdentitiesFailed(int responseCode, String reason);
    }

    public interface OnRetrieveFaceIdentityListener extends ApiListener {
        void onRetrieveFaceIdentitySucceeded(FaceIdentity faceIdentity);

        void onRetrieveFaceIdentityFailed(int responseCode, String reason);
    }

    public interface OnUpdateFaceIdentityListener extends ApiListener {
        void onUpdateFaceIdentitySucceeded();

        void onUpdateFaceIdentityFailed(int responseCode, String reason);
    }

    public interface OnDeleteFaceIdentityListener extends ApiListener {
        void onDeleteFaceIdentitySucceeded();

        void onDeleteFaceIdentityFailed(int responseCode, String reason);
    }

    public interface OnPostFaceIdentityImageListener extends ApiListener {
        /**
         * imageId is the id of the new image, or null when the reply had none.
         */
        void onPostFaceIdentityImageSucceeded(String imageId);

        void onPostFaceIdentityImageFailed(int responseCode, String reason);
    }

    public interface OnRetrieveFaceIdentityImageListener extends ApiListener {
        void onRetrieveFaceIdentityImageSucceeded(byte[] imageData);

        void onRetrieveFaceIdentityImageFailed(int responseCode, String reason);
    }

    public interface OnDeleteFaceIdentityImageListener extends ApiListener {
        void onDeleteFaceIdentityImageSucceeded();

        void onDeleteFaceIdentityImageFailed(int responseCode, String reason);
    }
}
