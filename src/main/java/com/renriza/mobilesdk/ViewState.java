package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The current view state for a device includes the view port mode, target camera, and the list of
 * view states for each possible camera.
 */
public class ViewState implements Cloneable {
    @Expose
    @SerializedName("mode")
    private ViewModes.ViewPortMode mode;
    @Expose
    @SerializedName("cam")
    private Integer cam;
    @Expose
    @SerializedName("camStateList")
    private List<ViewStateForCam> camStateList;

    /**
     * Deep-copies camStateList. Null entries are dropped, so the clone's list can be shorter and
     * its indices can shift. mode and cam are shared, which is fine because an enum and an Integer
     * cannot change.
     */
    @Override
    protected ViewState clone() {
        ViewState clone;
        try {
            clone = (ViewState)super.clone();
            if (camStateList != null) {
                clone.camStateList = new ArrayList<ViewStateForCam>();
                for (int i = 0; i < camStateList.size(); ++i) {
                    ViewStateForCam camState = camStateList.get(i);
                    if (camState != null) {
                        clone.camStateList.add(camStateList.get(i).clone());
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }
        return clone;
    }

    /**
     * Gets the current view port mode for the device.
     *
     * @return The current view port mode.
     *
     */
    public ViewModes.ViewPortMode getMode() {
        return mode;
    }

    /**
     * Sets the current view port mode for the device.
     *
     * @param mode The new view port mode.
     *
     */
    public void setMode(ViewModes.ViewPortMode mode) {
        // The same value is not reassigned; passing null clears the mode.
        if(this.mode == null || !this.mode.equals(mode)){
            this.mode = mode;
        }
    }

    /**
     * Gets the camera index for the device.
     *
     * @return The current camera index.
     *
     */
    public int getCam() {
        // A missing cam reads as 0.
        return cam == null ? 0 : cam;
    }

    /**
     * Sets the current camera index for the device.
     *
     * @param cam The new current camera index.
     *
     */
    public void setCam(int cam) {
        if(this.cam == null || !this.cam.equals(cam)){
            this.cam = cam;
        }
    }

    /**
     * Gets the list of view states for the device. For camera states with no mode or a
     * STEP_RELATIVE mode, pan, tilt and zoom are cleared before returning.
     *
     * @return The camera view state list.
     *
     */
    public List<ViewStateForCam> getCamStateList() {
        // Reading mutates the stored entries rather than copies. States with no mode or a
        // step-relative mode lose pan, tilt and zoom each time this getter is called.
        if(this.camStateList != null){
            for (ViewStateForCam state : camStateList) {
                if (state != null){
                    if(state.getMode() == null || ViewModes.ViewModeType.ROTATE_PTZ_STEP_RELATIVE == state.getMode()
                            || ViewModes.ViewModeType.CROP_PTZ_STEP_RELATIVE == state.getMode()){
                        state.reset();
                    }
                }
            }
        }
        return camStateList;
    }

    void setCamStateList(List<ViewStateForCam> camStateList) {
        this.camStateList = camStateList;
    }
}
