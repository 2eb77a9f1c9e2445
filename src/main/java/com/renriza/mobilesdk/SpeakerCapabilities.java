/*
 * Speaker capability data read from JSON by Gson. Every field is a nullable wrapper, so an absent
 * key stays null, and the getters turn null into false or 0. The package-private setters let code
 * in this package fill the talkback and volume values directly.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpeakerCapabilities {
    @Expose
    @SerializedName("talkback")
    private Boolean talkback;
    @Expose
    @SerializedName("fullDuplex")
    private Boolean fullDuplex;
    @Expose
    @SerializedName("volMin")
    private Integer volumeMin;
    @Expose
    @SerializedName("volMax")
    private Integer volumeMax;
    @Expose
    @SerializedName("playback")
    private Boolean playback;
    @Expose
    @SerializedName("playbackRepeat")
    private Boolean playbackRepeat;
    @Expose
    @SerializedName("playbackTrackList")
    private List<AudioTrack> playbackTrackList;
    @Expose
    @SerializedName("playbackSleepTimer")
    private Boolean playbackSleepTimer;
    
    /**
     * A missing "talkback" key reads as unsupported, the same as an explicit false.
     */
    public boolean isTalkbackSupported() {
        return this.talkback == null ? false : this.talkback.booleanValue();
    }
    
    void setTalkback(boolean isTalkbackSupported) {
        this.talkback = isTalkbackSupported;
    }
    
    public boolean isFullDuplex() {
        return this.fullDuplex == null ? false : this.fullDuplex.booleanValue();
    }
    
    /**
     * A missing volume limit reads as 0, so a caller cannot tell a missing "volMin" from a real 0.
     */
    public int getVolumeMin() {
        return this.volumeMin == null ? 0 : this.volumeMin.intValue();
    }
    
    void setVolumeMin(int volumeMin) {
        this.volumeMin = volumeMin;
    }
    
    public int getVolumeMax() {
        return this.volumeMax == null ? 0 : this.volumeMax.intValue();
    }
    
    void setVolumeMax(int volumeMax) {
        this.volumeMax = volumeMax;
    }
    
    public boolean isPlaybackSupported() {
        return this.playback == null ? false : this.playback.booleanValue();
    }
    
    public boolean isPlaybackRepeatSupported() {
        return this.playbackRepeat == null ? false : this.playbackRepeat.booleanValue();
    }
    
    /**
     * Unlike the other getters, this one has no default and returns null when "playbackTrackList"
     * was absent.
     */
    public List<AudioTrack> getPlaybackTrackList() {
        return this.playbackTrackList;
    }
    
    public boolean isPlaybackSleepTimerSupported() {
        return this.playbackSleepTimer == null ? false : this.playbackSleepTimer.booleanValue();
    }
}
