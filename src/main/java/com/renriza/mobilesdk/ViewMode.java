package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A viewMode describes the parameters for a view mode: pan, tilt, zoom and field of view.
 */
public class ViewMode {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private ViewModes.ViewModeType type;
    @Expose
    @SerializedName("pMin")
    private Double panMin;
    @Expose
    @SerializedName("pMax")
    private Double panMax;
    @Expose
    @SerializedName("tMin")
    private Double tiltMin;
    @Expose
    @SerializedName("tMax")
    private Double tiltMax;
    @Expose
    @SerializedName("zMin")
    private Double zoomMin;
    @Expose
    @SerializedName("zMax")
    private Double zoomMax;
    @Expose
    @SerializedName("zList")
    private List<Double> zoomList;
    @Expose
    @SerializedName("fov")
    private Double fieldOfView;

    /**
     * Gets the name of this view mode.
     *
     * @return The name of this view mode.
     */
    public String getName() {
        return name;
    }

    /**
     * The setters are package-private, so only SDK code fills a view mode.
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the type of this view mode.
     *
     * @return The type of this view mode.
     */
    public ViewModes.ViewModeType getType() {
        return type;
    }

    void setType(ViewModes.ViewModeType type) {
        this.type = type;
    }

    /**
     * Gets the minimum allowed pan value for this view mode.
     *
     * @return The minimum allowed pan value.
     */
    public Double getPanMin() { return panMin == null ? 0 : panMin; }

    /**
     * Gets the maximum allowed pan value for this view mode.
     *
     * @return The maximum allowed pan value.
     */
    public Double getPanMax() { return panMax == null ? 0 : panMax; }

    /**
     * Gets the minimum allowed tilt value for this view mode.
     *
     * @return The minimum allowed tilt value.
     */
    public Double getTiltMin() { return tiltMin == null ? 0 : tiltMin; }

    /**
     * Gets the maximum allowed tilt value for this view mode.
     *
     * @return The maximum allowed tilt value.
     */
    public Double getTiltMax() { return tiltMax == null ? 0 : tiltMax; }

    /**
     * Gets the minimum allowed zoom value for this view mode.
     *
     * @return The minimum allowed zoom value.
     */
    public Double getZoomMin() { return zoomMin == null ? 0 : zoomMin; }

    /**
     * Gets the maximum allowed zoom value for this view mode.
     *
     * @return The maximum allowed zoom value.
     */
    public Double getZoomMax() { return zoomMax == null ? 0 : zoomMax; }

    /**
     * Unlike the numeric getters, this returns null when the key was absent.
     */
    public List<Double> getZoomList() { return zoomList; }

    public Double getFieldOfView() {
        // A missing fov reads as 0.
        return fieldOfView == null ? 0 : fieldOfView;
    }

    /**
     * These setters take a primitive, so once set the field is never null again.
     */
    void setPanMin(double panMin) {
        this.panMin = panMin;
    }

    void setPanMax(double panMax) {
        this.panMax = panMax;
    }

    void setTiltMin(double tiltMin) {
        this.tiltMin = tiltMin;
    }

    void setTiltMax(double tiltMax) {
        this.tiltMax = tiltMax;
    }

    void setZoomMin(double zoomMin) {
        this.zoomMin = zoomMin;
    }

    void setZoomMax(double zoomMax) {
        this.zoomMax = zoomMax;
    }

    void setZoomList(List<Double> zoomList) { this.zoomList = zoomList; }
}
