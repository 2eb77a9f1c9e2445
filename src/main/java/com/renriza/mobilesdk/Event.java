/*
 * Carries one event's id and public-sharing state between JSON and EventsManager, which parses a
 * GET reply into it and sends its serialized form as the PUT body.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recorded event as GET/PUT /events/{id} carry it. Only the public-sharing fields are modelled.
 */
public class Event {

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * As a primitive it reads false when the JSON lacks it, and it is written on every
     * serialization.
     */
    @Expose
    @SerializedName("sharedPublic")
    private boolean sharedPublic;

    @Expose
    @SerializedName("shareCode")
    private String shareCode;

    public Event(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isSharedPublic() {
        return sharedPublic;
    }

    public void setSharedPublic(boolean sharedPublic) {
        this.sharedPublic = sharedPublic;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
