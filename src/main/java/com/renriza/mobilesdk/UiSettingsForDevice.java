/*
 * Groups one device's highlight, talkback and firmware UI settings under the JSON keys
 * "highlight", "talkback" and "fw". Each part is null until set or parsed. The setters store the
 * given object without copying, so the caller and this object share it.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiSettingsForDevice {

    @Expose
    @SerializedName("highlight")
    private HighlightUiSettings highlightSettings;
    
    @Expose
    @SerializedName("talkback")
    private TalkbackUiSettings talkbackSettings;
    
    @Expose
    @SerializedName("fw")
    private FirmwareUiSettings firmwareSettings;
    
    /**
     * Leaves all three parts null, so an empty object can be built and filled piece by piece.
     */
    public UiSettingsForDevice() {}
    
    public HighlightUiSettings getHighlightUiSettings() {
        return this.highlightSettings;
    }
    
    public void setHighlightUiSettings(HighlightUiSettings highlightSettings) {
        this.highlightSettings = highlightSettings;
    }
    
    public TalkbackUiSettings getTalkbackUiSettings() {
        return this.talkbackSettings;
    }
    
    public void setTalkbackUiSettings(TalkbackUiSettings talkbackSettings) {
        this.talkbackSettings = talkbackSettings;
    }
    
    public FirmwareUiSettings getFirmwareUiSettings() {
        return this.firmwareSettings;
    }
    
    public void setFirmwareUiSettings(FirmwareUiSettings firmwareSettings) {
        this.firmwareSettings = firmwareSettings;
    }
}
