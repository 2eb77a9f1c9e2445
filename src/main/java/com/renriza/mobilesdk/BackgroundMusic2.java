package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The GET /highlights/bgMusic reply: the available tracks under "items".
 */
public class BackgroundMusic2 {

    @Expose
    @SerializedName("items")
    private List<BackgroundMusic> backgroundMusicList;

    public BackgroundMusic2() {
    }

    /**
     * Null when the reply had no "items".
     */
    public List<BackgroundMusic> getBackgroundMusicList() {
        return backgroundMusicList;
    }
}
