package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents the possible view modes, including the number of cameras supported and the list of view
 * modes supported by cameras and view ports.
 */
public class ViewModes {

    @Expose
    @SerializedName("viewportModeList")
    private List<ViewPortMode> viewportModeList;
    @Expose
    @SerializedName("cams")
    private Integer cams;
    /**
     * One inner list per camera, holding view mode names as plain strings.
     */
    @Expose
    @SerializedName("camModeList")
    private List<List<String>> camModeList;
    @Expose
    @SerializedName("camModeDefinitionList")
    private List<ViewMode> camModeDefinitionList;

    /**
     * Gets the list of view ports supported by this device.
     *
     * @return The list of view ports supported by this device.
     */
    public List<ViewPortMode> getViewportModeList() {
        return viewportModeList;
    }

    void setViewportModeList(List<ViewPortMode> viewportModeList) {
        this.viewportModeList = viewportModeList;
    }

    /**
     * Gets the number of cameras supported by this device.
     *
     * @return The number of cameras supported by this device.
     */
    public int getCams() {
        // A missing cams key reads as 0.
        return cams == null ? 0 : cams;
    }

    void setCams(int cams) {
        this.cams = cams;
    }

    /**
     * Gets the list of view modes supported for each configured camera.
     *
     * @return The list of view modes for each configured camera.
     */
    public List<List<String>> getCamModeList() {
        return camModeList;
    }

    void setCamModeList(List<List<String>> camModeList) {
        this.camModeList = camModeList;
    }

    /**
     * Gets the full list of view modes supported by the cameras.
     *
     * @return The full list of view modes supported by the cameras.
     */
    public List<ViewMode> getCamModeDefinitionList() {
        return camModeDefinitionList;
    }

    void setCamModeDefinitionList(List<ViewMode> camModeDefinitionList) {
        this.camModeDefinitionList = camModeDefinitionList;
    }

    /**
     * An enum representing the possible view port types.
     */
    public enum ViewPortMode {
        /**
         * An uninitialized or unknown port type.
         */
        UNKNOWN,
        /**
         * A single camera view port.
         */
        @SerializedName("singleCam") SINGLE_CAM,
        /**
         * A 1+2 grid layout of view ports.
         */
        @SerializedName("grid1+2") GRID_ONE_PLUS_TWO,
        /**
         * A 2 x 2 grid layout of view ports.
         */
        @SerializedName("grid2x2") GRID_TWO_BY_TWO
    }

    /**
     * An enum representing the possible view mode types.
     */
    public enum ViewModeType {
        /**
         * An uninitialized or unknown view mode type.
         */
        UNKNOWN("unknown"),
        /**
         * A fixed-view mode type.
         */
        @SerializedName("fixedView") FIXED_VIEW("fixedView"),
        /**
         * A view mode type with a step relative crop PTZ.
         */
        @SerializedName("cropPtzStepRel") CROP_PTZ_STEP_RELATIVE("cropPtzStepRel"),
        /**
         * A view mode type with a step relative rotate PTZ.
         */
        @SerializedName("rotatePtzStepRel") ROTATE_PTZ_STEP_RELATIVE("rotatePtzStepRel"),
        /**
         * A view mode type with a crop PTZ.
         */
        @SerializedName("cropPtz") CROP_PTZ("cropPtz"),
        /**
         * A view mode type with a side-mounted rotate PTZ.
         */
        @SerializedName("rotatePtzSide") ROTATE_PTZ_SIDE("rotatePtzSide"),
        /**
         * A view mode type with a ceiling-mounted rotate PTZ.
         */
        @SerializedName("rotatePtzCeil") ROTATE_PTZ_CEIL("rotatePtzCeil"),
        /**
         * A view mode type with a floor-mounted rotate PTZ.
         */
        @SerializedName("rotatePtzFloor") ROTATE_PTZ_FLOOR("rotatePtzFloor");

        private String wireName;

        ViewModeType(String wireName) {
            this.wireName = wireName;
        }

        private String getWireName() {
            return this.wireName;
        }

        /**
         * Case-sensitive. Null or unmatched input returns UNKNOWN rather than null.
         */
        static ViewModeType fromWireName(String wireName) {
            for (ViewModeType mode : ViewModeType.values()) {
                if (mode.getWireName().equals(wireName)) {
                    return mode;
                }
            }
            return UNKNOWN;
        }
    }
}
