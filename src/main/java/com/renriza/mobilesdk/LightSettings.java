package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Lighting control settings for light product.
 */

@RuntimeRetainedMarker
public class LightSettings implements Cloneable {

    @Expose
    @SerializedName("switchState")
    private LightCapabilities.SwitchState switchState;

    @Expose
    @SerializedName("program")
    private LightCapabilities.Program program;

    @Expose
    @SerializedName("schedule")
    private Scheduler schedule;

    @Expose
    @SerializedName("triggerDuration")
    private String triggerDuration;

    @Expose
    @SerializedName("presetLevelList")
    private List<Integer> presetLevelList;

    @Expose
    @SerializedName("preset")
    private Integer preset;

    @Expose
    @SerializedName("intensity")
    private Integer intensity;

    @Expose
    @SerializedName("previewMode")
    private PreviewMode previewMode;

    //region Clone interface
    @Override
    protected LightSettings clone() {

        // Returns null on the CloneNotSupportedException path; callers must allow for that.
        LightSettings cloned = null;
        try {
            cloned = (LightSettings)super.clone();
            if (schedule != null) {
                cloned.schedule = schedule.clone();
            }

            if (previewMode != null) {
                cloned.previewMode = previewMode.clone();
            }

            if (presetLevelList != null) {
                // A new list, so changing the clone's levels leaves the original untouched.
                cloned.presetLevelList = new ArrayList<Integer>();
                cloned.presetLevelList.addAll(presetLevelList);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            cloned = null;
        }
        return cloned;
    }
    //endregion

    /**
     * Get the ON/OFF switch state.
     * @return ON/OFF/PROGRAM switch state.
     */
    public LightCapabilities.SwitchState getSwitchState() {
        return switchState;
    }

    /**
     * Set on/off status for the light.
     * @param ss the switch state for the light.
     */
    public void setSwitchState(LightCapabilities.SwitchState ss) {
        if (switchState != ss) {
            switchState = ss;
        }
    }

    /**
     * Get the presetLevel for this settings.
     * @return List of the lighting level for the light.
     */
    public List<Integer> getPresetLevelList() {
        // Returns the stored list itself; changes made by the caller show up in this settings
        // object.
        return presetLevelList;
    }

    /**
     * Set the presetLevel for this settings.
     * @param presetLevelList presetLevel for the light.
     */
    public void setPresetLevelList(List<Integer> presetLevelList) {
        this.presetLevelList = presetLevelList;
    }

    /**
     * Get the light program status.
     * @return state of the program that is supported by the light.
     */
    public LightCapabilities.Program getProgram() {
        return program;
    }

    /**
     * Set the program status.
     * @param program specify the program state for the light.
     */
    public void setProgram(LightCapabilities.Program program) {
        if (this.program != program) {
            this.program = program;
        }
    }

    /**
     * Get the light trigger duration
     * @return String duration for the light.
     */
    public String getTriggerDuration() {
        return triggerDuration;
    }

    /**
     * Set the trigger duration for the light.
     * @param triggerDuration Duration for the trigger.
     */
    public void setTriggerDuration(final String triggerDuration) {
        // A null argument is ignored, so the duration cannot be cleared through this setter.
        if (triggerDuration != null && !triggerDuration.equals(this.triggerDuration)) {
            this.triggerDuration = triggerDuration;
        }
    }

    /**
     * Get the preset value for the light.
     * @return the preset value or -1 if not set.
     */
    public int getPreset() {
        // -1 stands for "unset", so a stored -1 reads the same as no preset.
        return preset == null ? -1 : preset;
    }

    /**
     * Set the preset value for the light.
     * @param preset the preset value.
     */
    public void setPreset(int preset) {
        // The null check must come first: comparing a null Integer with an int unboxes it and
        // throws NullPointerException.
        if (this.preset == null || this.preset != preset) {
            this.preset = preset;
        }
    }

    /**
     * Get the light intensity level.
     * @return the intensity level or 0 if not set.
     */
    public int getIntensity() {
        return intensity == null ? 0 : intensity;
    }

    /**
     * Set the intensity for the light.
     * @param intensity the intensity level.
     */
    public void setIntensity(int intensity) {
        if (this.intensity == null || this.intensity != intensity) {
            this.intensity = intensity;
        }
    }

    /**
     * Get the Scheduler for the light.
     * @return schedule for the light, or a new empty Scheduler if none is set.
     */
    public Scheduler getSchedule() {
        // When unset, this returns a new Scheduler on every call without storing it. Edits to it
        // are lost unless passed back through setSchedule.
        return schedule == null ? new Scheduler() : schedule;
    }

    /**
     * Set a detailed schedule for a specific light.
     * @param sched Scheduler object specify the schedule config.
     */
    public void setSchedule(Scheduler sched) {
        schedule = sched;
    }

    /**
     * Get the preview mode for the light.
     * @return preview mode.
     */
    public PreviewMode getPreviewMode() {
        // Unlike getSchedule, the default is created once and stored, so edits persist and will be
        // serialized.
        if (previewMode == null) {
            previewMode = new PreviewMode();
        }
        return previewMode;
    }

    /**
     * Set the preview mode for the light.
     * @param pm PreviewMode object.
     */
    public void setPreviewMode(PreviewMode pm) {
        previewMode = pm;
    }
}
