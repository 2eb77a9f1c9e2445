/*
 * Holds the "cap" section of device JSON, filled by Gson through the Expose fields when DeviceInfo
 * parses a device. The getters return the stored objects themselves, so changing one changes this
 * device. DeviceInfo.clone copies the whole object through a JSON round trip, and
 * DeviceInfo.getPTZType reads the camera part.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a device supports ("cap"), one object per part, keyed like DeviceSettings. A part is null
 * when the device lacks it.
 */
public class DeviceCapabilities {

    @Expose
    @SerializedName("cam")
    private CamCapabilities camCapabilities;

    @Expose
    @SerializedName("mic")
    private MicCapabilities micCapabilities;

    @Expose
    @SerializedName("spk")
    private SpeakerCapabilities speakerCapabilities;

    /**
     * The only part held as a list. Like the other parts, it is null rather than empty when the
     * JSON has no "lightList".
     */
    @Expose
    @SerializedName("lightList")
    private List<LightCapabilities> lightCapabilities;

    @Expose
    @SerializedName("pwr")
    private PowerCapabilities powerCapabilities;

    @Expose
    @SerializedName("wifiExtend")
    private WifiExtendCapabilities wifiExtendCapabilities;

    public CamCapabilities getCamCapabilities() {
        return camCapabilities;
    }

    public MicCapabilities getMicCapabilities() {
        return micCapabilities;
    }

    public SpeakerCapabilities getSpeakerCapabilities() {
        return speakerCapabilities;
    }

    public List<LightCapabilities> getLightCapabilities() {
        return lightCapabilities;
    }

    public PowerCapabilities getPowerCapabilities() {
        return powerCapabilities;
    }

    public WifiExtendCapabilities getWifiExtendCapabilities() {
        return wifiExtendCapabilities;
    }

    /**
     * Package-private, so only code in this package can replace the wifi-extend part after
     * parsing.
     */
    void setWifiExtendCapabilities(WifiExtendCapabilities wifiExtendCapabilities) {
        this.wifiExtendCapabilities = wifiExtendCapabilities;
    }
}
