package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "highlight" part of a device's UI settings: the chosen music name and the detection names
 * (e.g. "people") a reel must have or must not have.
 */
public class HighlightUiSettings {

    @Expose
    @SerializedName("music")
    private String music;

    @Expose
    @SerializedName("requiredDetectionList")
    private List<String> requiredDetectionList;

    @Expose
    @SerializedName("excludedDetectionList")
    private List<String> excludedDetectionList;

    public HighlightUiSettings() {
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public List<String> getRequiredDetectionList() {
        return requiredDetectionList;
    }

    public List<String> getExcludedDetectionList() {
        return excludedDetectionList;
    }

    public void setExcludedDetectionList(List<String> excludedDetectionList) {
        this.excludedDetectionList = excludedDetectionList;
    }
}
