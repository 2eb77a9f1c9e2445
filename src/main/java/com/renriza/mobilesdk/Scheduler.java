/*
 * Models one schedule rule for a device, bound to JSON through Gson. It says what the rule does
 * (type and function), how it starts (a clock time, or sunrise or sunset with an offset), how it
 * ends, on which weekdays it runs and its status. Setters set the dirty flag only when a stored
 * value actually changes. When endType is null, no end time is stored: getEndTime derives it from
 * startTime plus duration, and setEndTime rewrites duration instead. Times are "H:mm" or "H:mm:ss"
 * strings converted to seconds of the day, and "now" stands for the current UTC second of the day.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RuntimeRetainedMarker
public class Scheduler implements Cloneable {

    @SerializedName("id")
    @Expose
    private String schedulerId;

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    @SerializedName("type")
    @Expose
    private Type type;

    @SerializedName("function")
    @Expose
    private Function function;

    @SerializedName("startType")
    @Expose
    private StartType startType;

    @SerializedName("endType")
    @Expose
    private EndType endType;

    /**
     * Clock time as "H:mm" or "H:mm:ss", or the literal "now"; see parseTimeToSeconds.
     */
    @SerializedName("startTime")
    @Expose
    private String startTime;

    @SerializedName("endTime")
    @Expose
    private String endTime;

    @SerializedName("startOccasion")
    @Expose
    private StartOccasion startOccasion;

    @SerializedName("startOffsetSec")
    @Expose
    private Integer startOffsetSec;

    @SerializedName("endOccasion")
    @Expose
    private EndOccasion endOccasion;

    @SerializedName("endOffsetSec")
    @Expose
    private Integer endOffsetSec;

    /**
     * Same string format as the times; with a null endType it is the only stored source of the end
     * time.
     */
    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("status")
    @Expose
    private Status status;

    @SerializedName("mo")
    @Expose
    private Boolean mondayScheduled;

    @SerializedName("tu")
    @Expose
    private Boolean tuesdayScheduled;

    @SerializedName("we")
    @Expose
    private Boolean wednesdayScheduled;

    @SerializedName("th")
    @Expose
    private Boolean thursdayScheduled;

    @SerializedName("fr")
    @Expose
    private Boolean fridayScheduled;

    @SerializedName("sa")
    @Expose
    private Boolean saturdayScheduled;

    @SerializedName("su")
    @Expose
    private Boolean sundayScheduled;

    /**
     * Bound to a JSON date; how it is parsed depends on the Gson instance that reads this class.
     */
    @SerializedName("lastModTime")
    @Expose
    private Date lastModTime;

    /**
     * Becomes true whenever a setter really changes a value. setDuration does not touch it;
     * updateDuration does.
     */
    private boolean dirty = false;

    /**
     * Shallow copy: strings and enums are immutable, but the lastModTime Date object is shared
     * with the original. It returns null if cloning fails.
     */
    @Override
    public Scheduler clone() {
        Scheduler clone = null;
        try {
            clone = (Scheduler)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Wire letters "A", "I" and "S"; isActive treats SINGLE_RUN as active.
     */
    public enum Status {
        @SerializedName("A")
        ACTIVE("A"),
        @SerializedName("I")
        INACTIVE("I"),
        @SerializedName("S")
        SINGLE_RUN("S");

        private String value;

        private Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Wire strings are path-like ("cam/motion" and so on) and must match the server's values
     * exactly.
     */
    public enum Function {
        @SerializedName("cam/motion")
        CAM_MOTION("cam/motion"),
        @SerializedName("feed/motion")
        FEED_MOTION("feed/motion"),
        @SerializedName("feed/notification")
        FEED_NOTIFICATION("feed/notification"),
        @SerializedName("feed/pushNotification")
        FEED_NOTIFICATION_PUSH("feed/pushNotification"),
        @SerializedName("feed/emailNotification")
        FEED_NOTIFICATION_EMAIL("feed/emailNotification");

        private String value;

        private Function(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Type {
        @SerializedName("action")
        ACTION("action"),
        @SerializedName("filter")
        FILTER("filter");

        private String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum EndOccasion {
        @SerializedName("sunrise")
        SUNRISE("sunrise"),
        @SerializedName("sunset")
        SUNSET("sunset");

        private String value;

        private EndOccasion(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum StartOccasion {
        @SerializedName("sunrise")
        SUNRISE("sunrise"),
        @SerializedName("sunset")
        SUNSET("sunset");

        private String value;

        private StartOccasion(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum EndType {
        @SerializedName("time")
        TIME("time"),
        @SerializedName("occasion")
        OCCASION("occasion"),
        @SerializedName("duration")
        DURATION("duration");

        private String value;

        private EndType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum StartType {
        @SerializedName("time")
        TIME("time"),
        @SerializedName("occasion")
        OCCASION("occasion");

        private String value;

        private StartType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public boolean isOfType(Type type) {
        return this.type == type;
    }

    public boolean isForFunction(Function function) {
        return this.function == function;
    }

    /**
     * Only an explicit INACTIVE counts as inactive, so a null status or SINGLE_RUN both return
     * true.
     */
    public boolean isActive() {
        return status != Status.INACTIVE;
    }

    public String getId() {
        return schedulerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        // A null argument is ignored, so this setter cannot clear the device id.
        if (deviceId != null && !deviceId.equals(this.deviceId)) {
            this.deviceId = deviceId;
            dirty = true;
        }
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (this.type != type) {
            this.type = type;
            dirty = true;
        }
    }

    public Function getFunction() {
        return function;
    }

    public void setFunction(Function function) {
        if (this.function != function) {
            this.function = function;
            dirty = true;
        }
    }

    public StartType getStartType() {
        return startType;
    }

    public void setStartType(StartType startType) {
        if (this.startType != startType) {
            this.startType = startType;
            dirty = true;
        }
    }

    public EndType getEndType() {
        return endType;
    }

    public void setEndType(EndType endType) {
        if (this.endType != endType) {
            this.endType = endType;
            dirty = true;
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        // Skips only when a non-null value equals the stored one. Setting null twice still marks
        // the object dirty, and null is accepted, unlike in setDeviceId.
        if (startTime != null && startTime.equals(this.startTime))
            return;
        this.startTime = startTime;
        dirty = true;
    }

    /**
     * With an explicit endType, returns the stored endTime. With a null endType, it derives the
     * end time. Example: start "22:00", duration "04:30" gives 79200 + 16200 = 95400, and 95400 %
     * 86400 = 9000, formatted as "02:30:00". If either value is missing or does not parse, it
     * returns null.
     */
    public String getEndTime() {
        String endTime = this.endTime;
        if (this.endType == null) {
            long duration = getDurationSeconds();
            long startSec = parseTimeToSeconds(startTime);
            if (duration < 0 || startSec < 0) {
                endTime = null;
            } else {
                // Taking the sum modulo one day wraps an end time past midnight back to the start
                // of the day.
                long endSec = (startSec + duration) % 86400;
                endTime = formatSeconds(endSec);
            }
        }
        return endTime;
    }

    /**
     * With a null endType the end time is not stored: the new end turns into a duration measured
     * from startTime, so startTime must already be set and parseable.
     */
    public void setEndTime(String endTime) {
        if (this.endType == null) {
            // Comparing against the derived end time avoids rewriting the duration when nothing
            // changes. A null or unparseable end time passes this check, but secondsUntil then
            // returns -1 and updateDuration ignores it.
            if (startTime == null || parseTimeToSeconds(startTime) < 0 || (endTime != null && endTime.equals(getEndTime())))
                return;
            // Example: start "22:00", end "02:00" gives 14400 seconds, stored as duration
            // "04:00:00".
            updateDuration(secondsUntil(endTime));
        } else {
            if (endTime != null && endTime.equals(this.endTime))
                return;
            this.endTime = endTime;
            dirty = true;
        }
    }

    public StartOccasion getStartOccasion() {
        return startOccasion;
    }

    public void setStartOccasion(StartOccasion startOccasion) {
        if (this.startOccasion != startOccasion) {
            this.startOccasion = startOccasion;
            dirty = true;
        }
    }

    public Integer getStartOffsetSec() {
        return startOffsetSec;
    }

    public void setStartOffsetSec(Integer startOffsetSec) {
        // Null-safe inequality test: a change from or to null also counts and marks the object
        // dirty.
        if (this.startOffsetSec == null ? startOffsetSec != null : !this.startOffsetSec.equals(startOffsetSec)) {
            this.startOffsetSec = startOffsetSec;
            dirty = true;
        }
    }

    public EndOccasion getEndOccasion() {
        return endOccasion;
    }

    public void setEndOccasion(EndOccasion endOccasion) {
        if (this.endOccasion != endOccasion) {
            this.endOccasion = endOccasion;
            dirty = true;
        }
    }

    public Integer getEndOffsetSec() {
        return endOffsetSec;
    }

    public void setEndOffsetSec(Integer endOffsetSec) {
        // Same null-safe rule as for the start offset.
        if (this.endOffsetSec == null ? endOffsetSec != null : !this.endOffsetSec.equals(endOffsetSec)) {
            this.endOffsetSec = endOffsetSec;
            dirty = true;
        }
    }

    /**
     * Returns -1 when duration is null or malformed. getEndTime relies on that sentinel.
     */
    public long getDurationSeconds() {
        return parseTimeToSeconds(duration);
    }

    /**
     * Non-positive spans are dropped, so the -1 from secondsUntil never reaches the field. A
     * full-day span of 86400 is formatted as "24:00:00". The object is marked dirty only if the
     * formatted string differs from the stored one.
     */
    private void updateDuration(long seconds) {
        if (seconds <= 0)
            return;
        String duration = formatSeconds(seconds);
        if (duration != null && !duration.equals(this.duration)) {
            this.duration = duration;
            dirty = true;
        }
    }

    /**
     * Only strings that parse to a non-negative number of seconds are stored; anything else is
     * silently ignored. This setter leaves dirty unchanged.
     */
    public void setDuration(String duration) {
        if (parseTimeToSeconds(duration) >= 0)
            this.duration = duration;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        if (this.status != status) {
            this.status = status;
            dirty = true;
        }
    }

    public boolean isMondayScheduled() {
        // A weekday key missing from the JSON reads as false; the other weekday getters follow the
        // same rule.
        return mondayScheduled == null ? false : mondayScheduled;
    }

    public void setMondayScheduled(boolean scheduled) {
        // A null field counts as a change, so the first call marks the object dirty even when it
        // stores false. The other weekday setters follow the same rule.
        if (mondayScheduled == null || mondayScheduled != scheduled) {
            mondayScheduled = scheduled;
            dirty = true;
        }
    }

    public boolean isTuesdayScheduled() {
        return tuesdayScheduled == null ? false : tuesdayScheduled;
    }

    public void setTuesdayScheduled(boolean scheduled) {
        if (tuesdayScheduled == null || tuesdayScheduled != scheduled) {
            tuesdayScheduled = scheduled;
            dirty = true;
        }
    }

    public boolean isWednesdayScheduled() {
        return wednesdayScheduled == null ? false : wednesdayScheduled;
    }

    public void setWednesdayScheduled(boolean scheduled) {
        if (wednesdayScheduled == null || wednesdayScheduled != scheduled) {
            wednesdayScheduled = scheduled;
            dirty = true;
        }
    }

    public boolean isThursdayScheduled() {
        return thursdayScheduled == null ? false : thursdayScheduled;
    }

    public void setThursdayScheduled(boolean scheduled) {
        if (thursdayScheduled == null || thursdayScheduled != scheduled) {
            thursdayScheduled = scheduled;
            dirty = true;
        }
    }

    public boolean isFridayScheduled() {
        return fridayScheduled == null ? false : fridayScheduled;
    }

    public void setFridayScheduled(boolean scheduled) {
        if (fridayScheduled == null || fridayScheduled != scheduled) {
            fridayScheduled = scheduled;
            dirty = true;
        }
    }

    public boolean isSaturdayScheduled() {
        return saturdayScheduled == null ? false : saturdayScheduled;
    }

    public void setSaturdayScheduled(boolean scheduled) {
        if (saturdayScheduled == null || saturdayScheduled != scheduled) {
            saturdayScheduled = scheduled;
            dirty = true;
        }
    }

    public boolean isSundayScheduled() {
        return sundayScheduled == null ? false : sundayScheduled;
    }

    public void setSundayScheduled(boolean scheduled) {
        if (sundayScheduled == null || sundayScheduled != scheduled) {
            sundayScheduled = scheduled;
            dirty = true;
        }
    }

    public Date getLastModTime() {
        return lastModTime;
    }

    /**
     * When the end is not after the start, the span wraps to the next day. For example, 22:00 to
     * 02:00 gives 7200 - 79200 + 86400 = 14400, and equal times give 86400. Returns -1 if either
     * time is null or does not parse.
     */
    private long secondsUntil(String endTime) {
        long seconds = -1;
        if (startTime != null && endTime != null) {
            long startSec = parseTimeToSeconds(startTime);
            long endSec = parseTimeToSeconds(endTime);
            if (endSec < 0 || startSec < 0)
                seconds = -1;
            else if (endSec > startSec)
                seconds = endSec - startSec;
            else
                seconds = endSec - startSec + 86400;
        }
        return seconds;
    }

    /**
     * "now" becomes the seconds since midnight UTC, taken from the epoch millisecond clock. Other
     * strings go through splitTime: "7:05" gives 7*3600 + 5*60 = 25500, and "7:05:30" gives 25530.
     * Fields are not range-checked, so "25:99" parses to 95940. Negative parts can push the result
     * below zero, where callers treat it as invalid.
     */
    private long parseTimeToSeconds(String time) {
        long seconds = -1;
        if ("now".equals(time)) {
            seconds = (System.currentTimeMillis()/1000) % 86400;
        } else {
            int[] result = splitTime(time);
            if (result != null) {
                seconds = result[0]*3600 + result[1]*60;
                if (result.length == 3) {
                    seconds += result[2];
                }
            }
        }
        return seconds;
    }

    /**
     * Hours come from integer division and can exceed 23: 90000 gives "25:00:00". Minutes and
     * seconds come from formatting the same value as a Date. It returns null for negative input.
     */
    private String formatSeconds(long seconds) {
        if (seconds < 0)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(":mm:ss", Locale.getDefault());
        // UTC keeps the formatted minutes and seconds equal to the value modulo one hour. A zone
        // with a half-hour offset would shift the minutes.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(seconds*1000);
        String time = String.format("%02d", seconds/3600)
                + sdf.format(date);
        return time;
    }

    /**
     * Returns two or three ints. It returns null for a null string, for a string with fewer than
     * two or more than three colon-separated parts (such as "12" or "1:2:3:4"), or when a part is
     * not a number, since the parse exception is caught.
     */
    private int[] splitTime(String time) {
        try {
            if (time != null) {
                String[] result = time.split(":");
                if (result != null) {
                    if (result.length >= 2 && result.length <= 3) {
                        int[] timeInt = new int[result.length];
                        for (int i = 0; i < result.length; i++) {
                            timeInt[i] = Integer.parseInt(result[i]);
                        }
                        return timeInt;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
