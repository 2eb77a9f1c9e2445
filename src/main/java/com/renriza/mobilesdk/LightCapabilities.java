package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Properties that describes the light capabilities for an device.
 */
public class LightCapabilities {


    /**
     * Valid types of light device.
     */
    public enum Type {

        /**
         * Indoor type.
         */
        @SerializedName("indoor")
        INDOOR("indoor"),

        /**
         * Outdoor type.
         */
        @SerializedName("outdoor")
        OUTDOOR("outdoor"),

        /**
         * Night light type.
         */
        @SerializedName("nightlight")
        NIGHTLIGHT("nightlight");

        private final String value;

        Type(String s) {
            this.value = s;
        }

        /**
         * Get the value of this enum
         * @return value of the enum
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Light on/off switch state.
     */
    public enum SwitchState {
        /**
         * "on" state.
         */
        @SerializedName("on") ON("on"),
        /**
         * "off" state
         */
        @SerializedName("off") OFF("off"),
        /**
         * "program" state.
         */
        @SerializedName("program") PROGRAM("program");

        private final String value;

        SwitchState(String s) {
            this.value = s;
        }

        /**
         * Get the value of this enum
         * @return value of the enum
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Valid value for preset type on the light device.
     */
    public enum PresetType {
        /**
         * As with the other enums here, the value string must match the serialized name.
         */
        @SerializedName("CHOOSE") CHOOSE("CHOOSE"),
        @SerializedName("ANY") ANY("ANY");

        private final String value;

        PresetType(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Valid value for schedule type on the light device.
     */
    public enum Schedule {
        @SerializedName("BASIC1") BASIC1("BASIC1"),
        @SerializedName("FULL") FULL("FULL"),
        @SerializedName("COUNTDOWN") COUNTDOWN("COUNTDOWN"),
        @SerializedName("DUSKDAWN1") DUSKDAWN1("DUSKDAWN1");

        private final String value;

        Schedule(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Valid value for program type on the light device.
     */
    public enum Program {

        /**
         * The value is not final here, unlike the other enums, but nothing reassigns it after
         * construction.
         */
        @SerializedName("schedule") SCHEDULE("schedule"),
        @SerializedName("duskDawn") DUSKDAWN("duskDawn"),
        @SerializedName("on") ON("on"),
        @SerializedName("off") OFF("off");

        private String value;

        Program(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Gson fills these fields. They are boxed so that absent keys stay null: Integer and Boolean
     * getters turn null into 0 or false, while enum and list getters return null as-is.
     */
    @Expose
    @SerializedName("type")
    private Type type;

    @Expose
    @SerializedName("switchStateList")
    private List<SwitchState> switchStateList;

    @Expose
    @SerializedName("programList")
    private List<Program> programList;

    @Expose
    @SerializedName("schedule")
    private Schedule schedule;

    /**
     * A Boolean capability flag here, while LightSettings keeps a String under the same
     * "triggerDuration" key.
     */
    @Expose
    @SerializedName("triggerDuration")
    private Boolean triggerDuration;

    @Expose
    @SerializedName("presetType")
    private PresetType presetType;

    @Expose
    @SerializedName("numPresets")
    private Integer numPresets;

    /**
     * Returned without copying; null when the key is absent.
     */
    @Expose
    @SerializedName("presetOptionList")
    private List<List<Integer>> presetOptionList;

    /**
     * An absent min and max both read as 0, so a light without them reports the range 0..0.
     */
    @Expose
    @SerializedName("intensityMin")
    private Integer intensityMin;

    @Expose
    @SerializedName("intensityMax")
    private Integer intensityMax;

    /**
     * The JSON key "setPreset" feeds setPresetSupported, not a setter method.
     */
    @Expose
    @SerializedName("setPreset")
    private Boolean setPresetSupported;

    @Expose
    @SerializedName("setIntensity")
    private Boolean setIntensitySupported;

    /**
     * Type of light.
     * @return the light type.
     */
    public Type getType() {
        return type;
    }

    /**
     * Get the preset type supported for this light.
     * @return the preset type or null if not available.
     */
    public PresetType getPresetType() {
        return presetType;
    }

    /**
     * Get the number of presets supported for this light.
     * @return the number of presets supported or 0 if not available.
     */

    public int getNumPresets() {
        // 0 means either "absent" or an explicit 0; callers cannot tell the two apart.
        return numPresets == null ? 0 : numPresets;
    }

    /**
     * Get the preset option list for this light for custom preset setup settings.
     * @return the list of lighting levels available for this light when adding/updating a preset.
     */
    public List<List<Integer>> getPresetOptionList() {
        return presetOptionList;
    }

    /**
     * The flag indicates if the light supports a trigger duration.
     * @return true when it can be triggered with duration, otherwise false.
     */
    public boolean isTriggerDuration() {
        return triggerDuration == null ? false : triggerDuration;
    }

    /**
     * Get the program types for this light.
     * @return the list of program types supported for this light.
     */
    public List<Program> getPrograms() {
        return programList;
    }

    /**
     * Get the schedule type for this light.
     * @return the schedule type.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Get the minimum intensity level for this light.
     * @return the minimum intensity level that light supports.
     */
    public int getIntensityMin() {
        return intensityMin == null ? 0 : intensityMin;
    }

    /**
     * Get the maximum intensity level for this light.
     * @return the maximum intensity level that light supports.
     */
    public int getIntensityMax() {
        return intensityMax == null ? 0 : intensityMax;
    }

    /**
     * Get the switch state for this light.
     * @return the list of supported switch states for this light.
     */
    public List<SwitchState> getSwitchStateList() {
        return switchStateList;
    }

    /**
     * Check whether the light supports setting the preset values or not.
     * @return true if the preset setting is supported, false otherwise.
     */
    public Boolean isSetPresetSupported() {
        // Declared as a boxed Boolean, but the null check means it never returns null.
        return setPresetSupported == null ? false : setPresetSupported;

    }

    /**
     * Check whether the light supports setting the intensity values or not.
     * @return true if intensity setting is supported, false otherwise.
     */
    public boolean isSetIntensitySupported() {
        return setIntensitySupported == null ? false : setIntensitySupported;

    }
}
