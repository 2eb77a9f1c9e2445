package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpeakerSettings implements Cloneable {
    
    @Expose
    @SerializedName("vol")
    private Integer volume;

    @Expose
    @SerializedName("playbackTrack")
    private String playbackTrack;

    /** Possible values are play, pause, or stop. */
    @Expose
    @SerializedName("playbackStatus")
    private PlaybackStatus playbackStatus;

    @Expose
    @SerializedName("playbackPositionSec")
    private Integer playbackPositionSec;

    @Expose
    @SerializedName("playbackRepeat")
    private Boolean playbackRepeat;

    @Expose
    @SerializedName("playbackSleepTimer")
    private Scheduler playbackSleepTimer;

    private boolean dirty = false;

    void markDirty() {
        this.dirty = true;
    }

    /**
     * Retrieve the playbackSleepTimer
     * 
     * @return the playbackSleepTimer, or a new Scheduler if none is set
     */
    public Scheduler getPlaybackSleepTimer() {
        // When unset, each call returns a new Scheduler. Changes to it are lost unless it is
        // passed to setPlaybackSleepTimer.
        return playbackSleepTimer == null ? new Scheduler() : this.playbackSleepTimer;
    }

    /**
     * Set the playbackSleepTimer
     * 
     * @param playbackSleepTimer
     *            the playbackSleepTimer to set
     */
    public void setPlaybackSleepTimer(Scheduler playbackSleepTimer) {
        this.playbackSleepTimer = playbackSleepTimer;
    }

    /**
     * Retrieve the playbackRepeat
     * 
     * @return the playbackRepeat
     */
    public boolean isPlaybackRepeatEnabled() {
        return this.playbackRepeat == null ? false : this.playbackRepeat.booleanValue();
    }

    /**
     * Set the playbackRepeat
     * 
     * @param playbackRepeat
     *            the playbackRepeat to set
     */
    public void setPlaybackRepeat(boolean playbackRepeat) {
        // The null check comes first, so unboxing the field in the comparison cannot throw.
        if (this.playbackRepeat == null || this.playbackRepeat != playbackRepeat) {
            this.playbackRepeat = playbackRepeat;
        }
    }

    @Override
    protected SpeakerSettings clone() {
        SpeakerSettings clone = null;
        try {
            // super.clone shares field references. The sleep timer gets its own clone so edits to
            // the copy stay separate. The clone is null only if super.clone throws.
            clone = (SpeakerSettings) super.clone();
            if (this.playbackSleepTimer != null) {
                clone.playbackSleepTimer = this.playbackSleepTimer.clone();
            }
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Retrieve the volume
     * 
     * @return the volume
     */
    public Integer getVolume() {
        // Null when never set or absent from JSON.
        return volume;
    }

    /**
     * Set the volume
     * 
     * @param volume
     *            the volume to set
     */
    public void setVolume(int volume) {
        // The null check comes first, so unboxing the field cannot throw.
        if (this.volume == null || this.volume != volume) {
            this.volume = volume;
        }
    }

    /**
     * Retrieve the playbackTrack
     * 
     * @return the playbackTrack
     */
    public String getPlaybackTrack() {
        return playbackTrack;
    }

    /**
     * Set the playbackTrack
     * 
     * @param playbackTrack
     *            the playbackTrack to set
     */
    public void setPlaybackTrack(String playbackTrack) {
        // Passing null is ignored, so the track can never be cleared through this setter.
        if (playbackTrack != null && !playbackTrack.equals(this.playbackTrack)) {
            this.playbackTrack = playbackTrack;
        }
    }

    /**
     * Retrieve the playbackStatus
     * 
     * @return the playbackStatus
     */
    public PlaybackStatus getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Set the playbackStatus
     * 
     * @param playbackStatus
     *            the playbackStatus to set
     */
    public void setPlaybackStatus(PlaybackStatus playbackStatus) {
        // Compared by identity, which is correct for enums. Null is accepted.
        if (this.playbackStatus != playbackStatus) {
            this.playbackStatus = playbackStatus;
        }
    }

    /**
     * Retrieve the playbackPositionSec
     * 
     * @return the playbackPositionSec
     */
    public Integer getPlaybackPositionSec() {
        return playbackPositionSec;
    }

    /**
     * Set the playbackPositionSec
     * 
     * @param playbackPositionSec
     *            the playbackPositionSec to set
     */
    public void setPlaybackPositionSec(int playbackPositionSec) {
        // The null check comes first, so unboxing the field cannot throw.
        if (this.playbackPositionSec == null || this.playbackPositionSec != playbackPositionSec) {
            this.playbackPositionSec = playbackPositionSec;
        }
    }

    /**
     * Enumeration of possible playback states.
     */
    public static enum PlaybackStatus {
        /**
         * The wire values are lowercase and match getValue.
         */
        @SerializedName("play")
        PLAY("play"),
        @SerializedName("pause")
        PAUSE("pause"),
        @SerializedName("stop")
        STOP("stop");

        private final String value;

        PlaybackStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
