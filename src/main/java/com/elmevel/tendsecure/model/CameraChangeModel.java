/*
 * Relays camera position changes from any caller to a single registered listener, through a lazily
 * created instance shared by the whole process. Setting a listener replaces the previous one, and
 * changePosition does nothing when none is set.
 */
package com.elmevel.tendsecure.model;

public class CameraChangeModel {

    public interface OnCameraChangeListener {
        void OnCameraChange(int position);
    }

    private static CameraChangeModel ourInstance;
    private OnCameraChangeListener mListener;

    private CameraChangeModel() {

    }

    public static CameraChangeModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new CameraChangeModel();
        }
        return ourInstance;
    }

    public void setCameraChangeListener(OnCameraChangeListener listener) {
        mListener = listener;
    }

    public void changePosition(int position) {
        if (mListener != null) {
            mListener.OnCameraChange(position);
        }
    }
}
