package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioTrack {

    public enum Type {

        @SerializedName("noise")
        NOISE("noise"),
        @SerializedName("music")
        MUSIC("music");
        private final String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("lengthSec")
    @Expose
    private int lengthSec = 0;
    @SerializedName("descr")
    @Expose
    private String description;
    /**
     * Null when the JSON value matches neither enum name.
     */
    @SerializedName("type")
    @Expose
    private Type type;
    @SerializedName("folder")
    @Expose
    private String folder;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Boxed, so getIsLocal() returns null when the JSON has no isLocal.
     */
    @SerializedName("isLocal")
    @Expose
    private Boolean isLocal;

    /**
     * This is the unique ID of the audio track
     *
     * @return
     */
    public String getId() {
        return this.id;
    }

    /**
     * This is the detail description of the audio track
     *
     * @return
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * This indicates audio track type like noise or music
     *
     * @return
     */
    public Type getType() {
        return this.type;
    }

    /**
     * This is the length of the audio track in seconds
     *
     * @return
     */
    public int getLengthSec() {
        return this.lengthSec;
    }

    /**
     * This is the folder of this audio track
     *
     * @return
     */
    public String getFolder() {
        return this.folder;
    }

    /**
     * This is the name of the audio track
     *
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * This is the category of this audio track
     *
     * @return
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * This indicates if this audio track is in local device or not
     *
     * @return
     */
    public Boolean getIsLocal() {
        return this.isLocal;
    }
}
