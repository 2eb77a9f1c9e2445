/*
 * Maps a shared-event JSON payload onto fields via Gson. Each @SerializedName gives the JSON key,
 * and @Expose marks the field for a Gson instance configured to require it. There are no setters,
 * so values arrive only through deserialization and are read back through getters.
 */
package com.elmevel.tendsecure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventShareData {
    @Expose
    @SerializedName("addShareCodeUri")
    private String addShareCodeUri;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("dttm")
    private String dttm;

    @Expose
    @SerializedName("duration")
    private String duration;

    @Expose
    @SerializedName("srcId")
    private String srcId;

    @Expose
    @SerializedName("srcType")
    private String srcType;

    @Expose
    @SerializedName("srcName")
    private String srcName;

    @Expose
    @SerializedName("videoUri")
    private String videoUri;

    @Expose
    @SerializedName("thumbUri")
    private String thumbUri;

    @Expose
    @SerializedName("media")
    private Media media;

    @Expose
    @SerializedName("values")
    private Values values;

    public EventShareData() {
    }

    public String getAddShareCodeUri() {
        return addShareCodeUri;
    }

    public String getId() {
        return id;
    }

    public String getDttm() {
        return dttm;
    }

    public String getDuration() {
        return duration;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getSrcType() {
        return srcType;
    }

    public String getSrcName() {
        return srcName;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public Media getMedia() {
        return media;
    }

    public Values getValues() {
        return values;
    }

    /**
     * Media and Values declare no fields, so whatever the JSON holds under those keys is not kept
     * beyond the presence of an object.
     */
    public class Media {

    }

    public class Values {

    }

}
