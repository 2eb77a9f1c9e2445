/*
 * Describes what a camera supports, as read from JSON by Gson: resolutions, frame rates, quality
 * and motion-sensitivity ranges, rotations, view modes, and flags such as IR, RTP and direct P2P.
 * Most fields are boxed, so a missing key stays null, and the public getters turn null into false
 * or 0. The package-private setters let SDK code fill in or override values. Resolution lookups
 * scan resolutionList in order and report a miss with null or -1.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CamCapabilities {

    /**
     * The value string mirrors each constant's JSON name.
     */
    public enum RecordingType {

        @SerializedName("video")
        @Expose
        VIDEO("video"),
        @SerializedName("image")
        @Expose
        IMAGE("image");

        private RecordingType(String value) {
            this.value = value;
        }
        private final String value;

        public String getValue() {
            return value;
        }
    }
    /**
     * Order matters here: getResolutionByWidth and getResolutionById return the first match, and
     * getResolutionPosition returns an index into this list.
     */
    @SerializedName("resList")
    @Expose
    private List<Resolution> resolutionList;
    @SerializedName("fpsMin")
    @Expose
    private Double fpsMin;
    @SerializedName("fpsMax")
    @Expose
    private Double fpsMax;
    @SerializedName("codecList")
    @Expose
    private List<String> codecList;
    @SerializedName("fpsList")
    @Expose
    private List<Double> fpsList;
    @SerializedName("qualityMin")
    @Expose
    private Integer qualityMin;
    @SerializedName("qualityMax")
    @Expose
    private Integer qualityMax;
    @SerializedName("motionSensMin")
    @Expose
    private Integer motionSensMin;
    @SerializedName("motionSensMax")
    @Expose
    private Integer motionSensMax;
    @SerializedName("rotations")
    @Expose
    private List<Integer> rotations;
    @SerializedName("ptzType")
    @Expose
    private Integer ptzType;
    private Boolean resolutionAutoAdjustable;
    /**
     * Same as resolutionAutoAdjustable: it carries no annotations, and isFpsAutoAdjustable reports
     * false while it is null.
     */
    private Boolean fpsAutoAdjustable;
    @SerializedName("videoAutoAdjust")
    @Expose
    private Boolean videoAutoAdjust;
    private Boolean qualityAutoAdjustable;
    @SerializedName("motion")
    @Expose
    private Boolean motion;
    @SerializedName("ir")
    @Expose
    private Boolean ir;
    @SerializedName("viewModes")
    @Expose
    private ViewModes viewModes;
    @SerializedName("recordingType")
    @Expose
    private RecordingType recordingType;
    @SerializedName("rtp")
    @Expose
    private Boolean rtp;
	@SerializedName("p2pDirect")
    @Expose
    private Boolean p2pDirect;
    @SerializedName("motionZoneMaskWidth")
    @Expose
    private Integer motionZoneMaskWidth;
    @SerializedName("motionZoneMaskHeight")
    @Expose
    private Integer motionZoneMaskHeight;
    @SerializedName("motionService")
    @Expose
    private DeviceServiceCapabilitiesSimple motionService;

    public boolean isVideoAutoAdjustSupported() {
        // Null, meaning the key was absent, reads as not supported.
        return (videoAutoAdjust == null) ? false : videoAutoAdjust;
    }

    void setVideoAutoAdjustSupported(boolean videoAutoAdjustSupported) {
        this.videoAutoAdjust = videoAutoAdjustSupported;
    }

    public List<Double> getFpsList() {
        return this.fpsList;
    }

    public double getFpsMin() {
        // A missing value reads as 0, so callers cannot tell an absent minimum from a real 0.
        return (fpsMin == null) ? 0 : fpsMin;
    }

    void setFpsMin(double fps) {
        this.fpsMin = fps;
    }

    public double getFpsMax() {
        return (fpsMax == null) ? 0 : fpsMax;
    }

    void setFpsMax(double fps) {
        this.fpsMax = fps;
    }

    public int getQualityMin() {
        return (qualityMin == null) ? 0 : qualityMin;
    }

    void setQualityMin(int quality) {
        this.qualityMin = quality;
    }

    public int getQualityMax() {
        return (qualityMax == null) ? 0 : qualityMax;
    }

    void setQualityMax(int quality) {
        this.qualityMax = quality;
    }

    public boolean isFpsAutoAdjustable() {
        return (fpsAutoAdjustable == null) ? false : fpsAutoAdjustable;
    }

    void setFpsAutoAdjustable(boolean fpsAutoAdjustable) {
        this.fpsAutoAdjustable = fpsAutoAdjustable;
    }

    public boolean isQualityAutoAdjustable() {
        return (qualityAutoAdjustable == null) ? false : qualityAutoAdjustable;
    }

    void setQualityAutoAdjustable(boolean qualityAutoAdjustable) {
        this.qualityAutoAdjustable = qualityAutoAdjustable;
    }

    public boolean isResolutionAutoAdjustable() {
        return (resolutionAutoAdjustable == null) ? false : resolutionAutoAdjustable;
    }

    void setResolutionAutoAdjustable(boolean resolutionAutoAdjustable) {
        this.resolutionAutoAdjustable = resolutionAutoAdjustable;
    }

    public boolean isMotionSupported() {
        return (motion == null) ? false : motion;
    }

    void setMotionSupported(boolean motionSupported) {
        this.motion = motionSupported;
    }

    public int getMotionSensitivityMin() {
        return (motionSensMin == null) ? 0 : motionSensMin;
    }

    void setMotionSensitivityMin(int motionSens) {
        this.motionSensMin = motionSens;
    }

    public int getMotionSensitivityMax() {
        return (motionSensMax == null) ? 0 : motionSensMax;
    }

    void setMotionSensitivityMax(int motionSens) {
        this.motionSensMax = motionSens;
    }

    public boolean isIrAvailable() {
        return (ir == null) ? false : ir;
    }

    void setIrAvailable(boolean irAvailable) {
        this.ir = irAvailable;
    }

    public List<Device.Rotation> getRotationList() {
        List<Device.Rotation> availableList = null;
        // Returns null, not an empty list, when no rotations were given; otherwise it converts
        // each raw value in order through Device.Rotation.fromValue. Elements are unboxed to int,
        // so a null entry throws.
        if (rotations != null) {
            availableList = new ArrayList<Device.Rotation>();
            for (int r : this.rotations) {
                availableList.add(Device.Rotation.fromValue(r));
            }
        }
        return availableList;
    }

    void setRotations(List<Integer> rotations) {
        this.rotations = rotations;
    }

    public int getPtzType() {
        // An absent ptzType reads as 0.
        return (this.ptzType == null) ? 0 : ptzType;
    }

    void setPtzType(int ptzType) {
        this.ptzType = ptzType;
    }

    public boolean isRtpSupported() {
        return ((this.rtp == null) ? false : rtp);
    }

    void setRtpSupported(boolean rtp) {
        this.rtp = rtp;
    }

    public ViewModes getViewModes() {
        return this.viewModes;
    }

    void setViewModes(ViewModes viewModes) {
        this.viewModes = viewModes;
    }

    public RecordingType getRecordingType() {
        return this.recordingType;
    }

    public List<Resolution> getResolutionList() {
        return this.resolutionList;
    }

    void setResolutionList(List<Resolution> resList) {
        this.resolutionList = resList;
    }

    public Resolution getResolutionByWidth(int width) {
        // Returns the first entry whose width matches, so with 640x480 listed before 640x360, a
        // width of 640 gives 640x480. Returns null when nothing matches or the list is absent.
        if (resolutionList != null) {
            for (int i = 0; i < resolutionList.size(); i++) {
                if (resolutionList.get(i).getWidth() == width) {
                    return resolutionList.get(i);
                }
            }
            return null;
        }
        return null;
    }

    public Resolution getResolutionById(String resId) {
        // A null or empty id counts as a miss. Comparing with resId.equals lets entries whose id
        // is null be skipped without throwing.
        if (resId != null && resId.length() != 0 && resolutionList != null) {
            for (int i = 0; i < resolutionList.size(); i++) {
                if (resId.equals(resolutionList.get(i).getId())) {
                    return resolutionList.get(i);
                }
            }
            return null;
        }
        return null;
    }

    public int getResolutionPosition(Resolution res) {
        // Matching relies on Resolution.equals. The result is the index of the first equal entry,
        // or -1 when res is null, the list is absent or nothing matches.
        if (res != null && resolutionList != null) {
            for (int i = 0; i < resolutionList.size(); i++) {
                if (res.equals(resolutionList.get(i))) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public List<String> getCodecList() {
        return this.codecList;
    }

    /**
     * @return the motionService
     */
    public DeviceServiceCapabilitiesSimple getMotionServiceCapabilities() {
        return motionService;
    }

    void setMotionServiceCapabilities(DeviceServiceCapabilitiesSimple caps) {
        motionService = caps;
    }

	/**
	 * Unlike most getters here, returns the boxed value, which is null when the JSON had no mask
	 * width.
	 */
	public Integer getMotionZoneMaskWidth() {
	    return motionZoneMaskWidth;
	}

	void setMotionZoneMaskWidth(int zoneMaskWidth) {
	    this.motionZoneMaskWidth = zoneMaskWidth;
	}

	/**
	 * Also boxed and possibly null, and the height has no setter in this class.
	 */
	public Integer getMotionZoneMaskHeight() {
	    return motionZoneMaskHeight;
	}

	public boolean isP2PDirectSupported() {
        return (p2pDirect == null) ? false : p2pDirect;
	}

    void setP2PDirectSupported(boolean supported) {
        this.p2pDirect = supported;
    }

}
