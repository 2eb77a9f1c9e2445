/*
 * Holds a camera's adjustable settings as exchanged in JSON through Gson: resolution id, frame
 * rate, quality, rotation, IR mode, motion detection with its sensitivity, zone mask and service
 * settings, and view state. Values are kept boxed or raw so absent keys stay null, and the getters
 * supply defaults or convert raw integers to Device enums. Setters that compare before assigning
 * end with the same field value a plain assignment would give; only setResolution(Resolution)
 * chooses what to store. clone gives a copy with its own nested objects.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CamSettings implements Cloneable {

    @SerializedName("videoAutoAdjust")
    @Expose
    private Boolean videoAutoAdjust;
    @SerializedName("res")
    @Expose
    private String resolutionId;
    @SerializedName("fps")
    @Expose
    private Double fps;
    @SerializedName("quality")
    @Expose
    private Integer quality;
    @SerializedName("rotation")
    @Expose
    private Integer rotation;
    @SerializedName("ir")
    @Expose
    private Integer irMode;
    @SerializedName("motionEnabled")
    @Expose
    private Boolean motionEnabled;
    @SerializedName("motionSens")
    @Expose
    private Integer motionSensitivity;
    @SerializedName("viewState")
    @Expose
    private ViewState viewState;
    @SerializedName("motionService")
    @Expose
    private DeviceServiceSettings motionServiceSettings;
    @SerializedName("motionZoneMask")
    @Expose
	private String motionZoneMask;
    /*
     * AES key is no longer used.
     */
    @Deprecated
    private String aesKey;

    /**
     * super.clone copies fields shallowly. Strings and boxed numbers are immutable and can be
     * shared, but viewState and motionServiceSettings are cloned so the copy does not share them
     * with this object.
     */
    @Override
    protected CamSettings clone() {
        CamSettings clone = null;
        try {
            clone = (CamSettings) super.clone();
            if (clone != null) {
                if (this.viewState != null) {
                    clone.viewState = this.viewState.clone();
                }
                if (this.motionServiceSettings != null) {
                    clone.motionServiceSettings = this.motionServiceSettings.clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }
        return clone;
    }

    public boolean isVideoAutoAdjustEnabled() {
        return ((this.videoAutoAdjust == null) ? false : this.videoAutoAdjust);
    }

    public void setVideoAutoAdjust(boolean autoAdjust) {
        if (this.videoAutoAdjust == null || this.videoAutoAdjust.booleanValue() != autoAdjust) {
            this.videoAutoAdjust = autoAdjust;
        }
    }

    public String getResolutionId() {
        return resolutionId;
    }

    public void setResolution(Resolution resolution) {
        // A null resolution leaves the current id unchanged, and a resolution without an id is
        // stored by its toString text instead.
        if (resolution != null) {
            String id = resolution.getId();
            if (id != null) {
                this.resolutionId = id;
            } else {
                this.resolutionId = resolution.toString();
            }
        }
    }

    /**
     * Stored as given, so null clears the resolution.
     */
    public void setResolution(String resId) {
        this.resolutionId = resId;
    }

    public Double getFps() {
        return fps;
    }

    public void setFps(double fps) {
        // The comparison is exact, so 15.0 and 14.999 count as different values.
        if (this.fps == null || this.fps.doubleValue() != fps) {
            this.fps = fps;
        }
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        if (this.quality == null || this.quality.intValue() != quality) {
            this.quality = quality;
        }
    }

    public Device.Rotation getRotation() {
        // An absent rotation reads as REGULAR; a stored integer goes through
        // Device.Rotation.fromValue.
        return (rotation == null) ? Device.Rotation.REGULAR : Device.Rotation.fromValue(rotation.intValue());
    }

    public void setRotation(Device.Rotation rotation) {
        // A null rotation throws here before anything is stored.
        int r = rotation.getValue();
        if (this.rotation == null || this.rotation.intValue() != r) {
            this.rotation = r;
        }
    }

    public Device.IRMode getIrMode() {
        // An absent IR mode reads as NONE.
        return (irMode == null) ? Device.IRMode.NONE : Device.IRMode.fromValue(irMode.intValue());
    }

    public void setIrMode(Device.IRMode irMode) {
        int mode = irMode.getValue();
        if (this.irMode == null || this.irMode.intValue() != mode) {
            this.irMode = mode;
        }
    }

    public boolean isMotionEnabled() {
        return ((motionEnabled == null) ? false : motionEnabled);
    }

    public void setMotionEnabled(boolean motionEnabled) {
        if (this.motionEnabled == null || this.motionEnabled.booleanValue() != motionEnabled) {
            this.motionEnabled = motionEnabled;
        }
    }

    public Integer getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        // Unlike the neighbouring setters, assigns without comparing first, with the same result.
        this.motionSensitivity = motionSensitivity;
    }

    public String getAesKey() {
        return aesKey;
    }

    void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public ViewState getViewState() {
        return viewState;
    }

    void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public DeviceServiceSettings getMotionServiceSettings() {
        return motionServiceSettings;
    }

    void setMotionServiceSettings(DeviceServiceSettings motionServiceSettings) {
        this.motionServiceSettings = motionServiceSettings;
    }
    
    public String getMotionZoneMask() {
		return motionZoneMask;
	}

	public void setMotionZoneMask(String motionZoneMask) {
		// A null argument also lands in the field. When a mask is stored, equals(null) is false,
		// and when none is stored, the null check passes.
		if (this.motionZoneMask == null || !this.motionZoneMask.equals(motionZoneMask))
		{
			this.motionZoneMask = motionZoneMask;
		}
	}

}
