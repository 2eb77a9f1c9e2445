package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The HIGHLIGHT_VIDEO entry of a device's full service status. Its presence means highlights are
 * enabled for the device.
 */
public class HighlightServiceStatus {

    @Expose
    @SerializedName("sourceDurationHoursMax")
    private int sourceDurationHoursMax;

    public HighlightServiceStatus() {
    }

    /**
     * How many hours of recordings a highlight reel may look back over.
     */
    public int getSourceDurationHoursMax() {
        return sourceDurationHoursMax;
    }
}
