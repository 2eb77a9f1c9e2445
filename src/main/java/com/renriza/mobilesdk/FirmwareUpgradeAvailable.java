package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The firmware a device can be upgraded to, with its release notes. importanceLevel is null when
 * absent or not one of the enum names.
 */
public class FirmwareUpgradeAvailable {

    @Expose
    @SerializedName("version")
    private String version;

    @Expose
    @SerializedName("releaseNotesUrl")
    private String releaseNotesUrl;

    @Expose
    @SerializedName("releaseNotesPlainText")
    private String releaseNotesPlainText;

    @Expose
    @SerializedName("importanceLevel")
    private UpgradeImportanceLevel importanceLevel;

    public String getVersion() {
        return version;
    }

    public String getReleaseNotesUrl() {
        return releaseNotesUrl;
    }

    public String getReleaseNotesPlainText() {
        return releaseNotesPlainText;
    }

    public UpgradeImportanceLevel getImportanceLevel() {
        return importanceLevel;
    }
}
