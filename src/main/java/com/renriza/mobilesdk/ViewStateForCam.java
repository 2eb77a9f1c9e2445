package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A view state for a single camera: its view mode and the current pan, tilt, and zoom.
 * <p/>
 * The view state may be updated with calls like
 * {@link #panLeft()},
 * {@link #panRight()},
 * {@link #tiltDown()},
 * etc.
 */
public class ViewStateForCam implements Cloneable {

    /**
     * Fields are nullable so an absent key stays distinct from 0; the getters map null to 0.
     */
    @Expose
    @SerializedName("mode")
    private ViewModes.ViewModeType mode;
    @Expose
    @SerializedName("p")
    private Double pan;
    @Expose
    @SerializedName("t")
    private Double tilt;
    @Expose
    @SerializedName("z")
    private Double zoom;


    /**
     * A shallow copy suffices because the mode is an enum and the Double fields cannot change.
     */
    @Override
    protected ViewStateForCam clone() {
        ViewStateForCam clone;
        try {
            clone = (ViewStateForCam)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }
        return clone;
    }

    /**
     * Gets the current view mode type for the camera.
     *
     * @return The view mode type for the camera.
     *
     */
    public ViewModes.ViewModeType getMode() {
        return mode;
    }

    void setMode(ViewModes.ViewModeType mode) {
        this.mode = mode;
    }

    /**
     * Gets the current pan for the camera.
     *
     * @return The current pan for the camera.
     *
     */
    public double getPan() {
        // A missing or reset pan reads as 0.
        return pan == null ? 0 : pan;
    }

    /**
     * Sets the new pan for the camera.
     *
     * @param pan The new pan for the camera.
     *
     */
    public void setPan(Double pan) {
        // Passing null clears the pan, whatever it held before.
        if(this.pan == null || this.pan != pan){
            this.pan = pan;
        }
    }

    /**
     * Gets the current tilt for the camera.
     *
     * @return The current tilt for the camera.
     *
     */
    public double getTilt() {
        return tilt == null ? 0 : tilt;
    }

    /**
     * Sets the new tilt for the camera.
     *
     * @param tilt The new tilt for the camera.
     *
     */
    public void setTilt(Double tilt) {
        if(this.tilt == null || this.tilt != tilt){
            this.tilt = tilt;
        }
    }

    /**
     * Gets the current zoom for the camera.
     *
     * @return The current zoom for the camera.
     *
     */
    public double getZoom() {
        return zoom == null ? 0 : zoom;
    }

    /**
     * Sets the new zoom for the camera.
     *
     * @param zoom The new zoom for the camera.
     *
     */
    public void setZoom(Double zoom) {
        if(this.zoom == null || this.zoom != zoom){
            this.zoom = zoom;
        }
    }

    /**
     * Updates the pan for the camera to reflect a jump to the left. If the view mode type is set
     * to one of the STEP_RELATIVE view modes, the pan will be set to -1.
     */
    public void panLeft() {
        // Does nothing when mode is null. FIXED_VIEW, ROTATE_PTZ_CEIL, ROTATE_PTZ_FLOOR and
        // UNKNOWN (no case) leave pan unchanged. Step-relative modes store a direction, -1, rather
        // than a position.
        if (this.mode != null) {
            double panVal = 0;
            if (this.pan != null) {
                panVal = this.pan;
            }
            switch (this.mode) {
                case FIXED_VIEW:
                    break;
                case CROP_PTZ_STEP_RELATIVE:
                    setPan(-1.0);
                    break;
                case ROTATE_PTZ_STEP_RELATIVE:
                    setPan(-1.0);
                    break;
                case CROP_PTZ:
                    // Steps from the current pan, with null taken as 0, e.g. 25 becomes 15 and an
                    // unset pan becomes -10.
                    setPan(panVal -= 10);
                    break;
                case ROTATE_PTZ_SIDE:
                    setPan(panVal -= 10);
                    break;
                case ROTATE_PTZ_CEIL:
                    break;
                case ROTATE_PTZ_FLOOR:
                    break;
            }
        }
    }

    /**
     * Updates the pan for the camera to reflect a jump to the right. If the view mode type is set
     * to one of the STEP_RELATIVE view modes, the pan will be set to 1.
     */
    public void panRight() {
        // Same rules as panLeft with the opposite sign: step-relative modes store +1.
        if (this.mode != null) {
            double panVal = 0;
            if (this.pan != null) {
                panVal = this.pan;
            }
            switch (this.mode) {
                case FIXED_VIEW:
                    break;
                case CROP_PTZ_STEP_RELATIVE:
                    setPan(1.0);
                    break;
                case ROTATE_PTZ_STEP_RELATIVE:
                    setPan(1.0);
                    break;
                case CROP_PTZ:
                    // e.g. pan 25 becomes 35; an unset pan becomes 10.
                    setPan(panVal += 10);
                    break;
                case ROTATE_PTZ_SIDE:
                    setPan(panVal += 10);
                    break;
                case ROTATE_PTZ_CEIL:
                    break;
                case ROTATE_PTZ_FLOOR:
                    break;
            }
        }
    }

    /**
     * Updates the tilt for the camera to reflect a jump up. If the view mode type is set
     * to one of the STEP_RELATIVE view modes, the tilt will be set to -1.
     */
    public void tiltUp() {
        // Up lowers tilt. Step-relative modes store -1; unhandled modes and a null mode change
        // nothing.
        if (this.mode != null) {
            double tiltVal = 0;
            if (this.tilt != null) {
                tiltVal = this.tilt;
            }
            switch (this.mode) {
                case FIXED_VIEW:
                    break;
                case CROP_PTZ_STEP_RELATIVE:
                    setTilt(-1.0);
                    break;
                case ROTATE_PTZ_STEP_RELATIVE:
                    setTilt(-1.0);
                    break;
                case CROP_PTZ:
                    // e.g. tilt 0 becomes -10.
                    setTilt(tiltVal -= 10);
                    break;
                case ROTATE_PTZ_SIDE:
                    setTilt(tiltVal -= 10);
                    break;
                case ROTATE_PTZ_CEIL:
                    break;
                case ROTATE_PTZ_FLOOR:
                    break;
            }
        }
    }

    /**
     * Updates the tilt for the camera to reflect a jump down. If the view mode type is set
     * to one of the STEP_RELATIVE view modes, the tilt will be set to 1.
     */
    public void tiltDown() {
        // Down raises tilt. Step-relative modes store +1.
        if (this.mode != null) {
            double tiltVal = 0;
            if (this.tilt != null) {
                tiltVal = this.tilt;
            }
            switch (this.mode) {
                case FIXED_VIEW:
                    break;
                case CROP_PTZ_STEP_RELATIVE:
                    setTilt(1.0);
                    break;
                case ROTATE_PTZ_STEP_RELATIVE:
                    setTilt(1.0);
                    break;
                case CROP_PTZ:
                    // e.g. tilt 0 becomes 10.
                    setTilt(tiltVal += 10);
                    break;
                case ROTATE_PTZ_SIDE:
                    setTilt(tiltVal += 10);
                    break;
                case ROTATE_PTZ_CEIL:
                    break;
                case ROTATE_PTZ_FLOOR:
                    break;
            }
        }
    }

    /**
     * Updates the zoom for the camera to reflect a jump zoomed in. If the view mode type is set
     * to one of the STEP_RELATIVE view modes, the zoom will be set to 1.
     */
    public void zoomIn() {
        // Step-relative modes store +1, while the absolute modes lower zoom by 10.
        if (this.mode != null) {
            double zoomVal = 0;
            if (this.zoom != null) {
                zoomVal = this.zoom;
            }
            switch (this.mode) {
                case FIXED_VIEW:
                    break;
                case CROP_PTZ_STEP_RELATIVE:
                    setZoom(1.0);
                    break;
                case ROTATE_PTZ_STEP_RELATIVE:
                    setZoom(1.0);
                    break;
                case CROP_PTZ:
                    // e.g. zoom 30 becomes 20; an unset zoom becomes -10.
                    setZoom(zoomVal -= 10);
                    break;
                case ROTATE_PTZ_SIDE:
                    setZoom(zoomVal -= 10);
                    break;
                case ROTATE_PTZ_CEIL:
                    break;
                case ROTATE_PTZ_FLOOR:
                    break;
            }
        }
    }

    /**
     * Updates the zoom for the camera to reflect a jump zoomed out. If the view mode type is set
     * to one of the STEP_RELATIVE view modes, the zoom will be set to -1.
     */
    public void zoomout() {
        // Step-relative modes store -1, while the absolute modes raise zoom by 10.
        if (this.mode != null) {
            double zoomVal = 0;
            if (this.zoom != null) {
                zoomVal = this.zoom;
            }
            switch (this.mode) {
                case FIXED_VIEW:
                    break;
                case CROP_PTZ_STEP_RELATIVE:
                    setZoom(-1.0);
                    break;
                case ROTATE_PTZ_STEP_RELATIVE:
                    setZoom(-1.0);
                    break;
                case CROP_PTZ:
                    // e.g. zoom 30 becomes 40.
                    setZoom(zoomVal += 10);
                    break;
                case ROTATE_PTZ_SIDE:
                    setZoom(zoomVal += 10);
                    break;
                case ROTATE_PTZ_CEIL:
                    break;
                case ROTATE_PTZ_FLOOR:
                    break;
            }
        }
    }

    // Clears pan, tilt and zoom.
    void reset () {
        // Null rather than 0, so the values read as unset; the getters still return 0.
        pan = null;
        tilt = null;
        zoom = null;
    }
}
