/*
 * Builds the body of a highlight-generation request: callers fill the fields through the setters,
 * and Gson writes each exposed field as JSON under its @SerializedName.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A request to generate a highlight reel (POST /highlights/do/generate). Unset object fields are
 * left out of the body.
 */
public class Highlight {

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    @Expose
    @SerializedName("bgMusic")
    private String bgMusic;

    @Expose
    @SerializedName("requiredDetections")
    private Detection[] requiredDetections;

    /**
     * Nothing here checks overlap, so a detection put in both lists is sent in both arrays.
     */
    @Expose
    @SerializedName("excludedDetections")
    private Detection[] excludedDetections;

    /**
     * The int fields have no unset state, so a value that is never set goes into the body as 0.
     */
    @Expose
    @SerializedName("baselineSpeedup")
    private int baselineSpeedup;

    @Expose
    @SerializedName("secondarySpeedup")
    private int secondarySpeedup;

    @Expose
    @SerializedName("sourceDurationHours")
    private int sourceDurationHours;

    @Expose
    @SerializedName("targetDurationSec")
    private int targetDurationSec;

    public Highlight() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The name of a BackgroundMusic track, or null for no music.
     */
    public void setBgMusic(String bgMusic) {
        this.bgMusic = bgMusic;
    }

    /**
     * Keeps the caller's array itself, so changing its elements before the request is serialized
     * changes the body.
     */
    public void setRequiredDtections(Detection[] requiredDetections) {
        this.requiredDetections = requiredDetections;
    }

    public void setExcludedDetections(Detection[] excludedDetections) {
        this.excludedDetections = excludedDetections;
    }

    public void setBaselineSpeedup(int baselineSpeedup) {
        this.baselineSpeedup = baselineSpeedup;
    }

    public void setSecondarySpeedup(int secondarySpeedup) {
        this.secondarySpeedup = secondarySpeedup;
    }

    public void setSourceDurationHours(int sourceDurationHours) {
        this.sourceDurationHours = sourceDurationHours;
    }

    public void setTargetDuraitonSec(int targetDurationSec) {
        this.targetDurationSec = targetDurationSec;
    }

    /**
     * Each constant's JSON value equals its name; for example, PEOPLE_COUNT is written as
     * "PEOPLE_COUNT".
     */
    public enum Detection {
        @Expose
        @SerializedName("DOG_COUNT")
        DOG_COUNT,

        @Expose
        @SerializedName("CAT_COUNT")
        CAT_COUNT,

        @Expose
        @SerializedName("PEOPLE_COUNT")
        PEOPLE_COUNT
    }
}
