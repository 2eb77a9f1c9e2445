package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One background music track for highlight reels: its name and a URL to preview it.
 */
public class BackgroundMusic {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("previewUrl")
    private String previewUrl;

    public BackgroundMusic() {
    }

    public String getName() {
        return name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
