package com.elmevel.tendsecure.model;

/**
 * One row of a single-choice camera setting list: the label shown and, for time zones, the zone
 * id the row stands for.
 */
public class CameraSettingOptionsModel {
    private String displayName;
    private String zoneId;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
