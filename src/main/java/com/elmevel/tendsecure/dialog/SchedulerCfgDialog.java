/*
 * Works on a clone of the scheduler it is given, and only that clone reaches the listener.
 * onCreate builds the layout in code from the clone's values. The time buttons keep the chosen
 * times in their tags, and finishConfig reads the switch, those tags and the day toggles back into
 * the clone. OK does not dismiss the dialog.
 */
package com.elmevel.tendsecure.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renriza.mobilesdk.Scheduler;
import com.elmevel.tendsecure.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the notification schedule of a camera: on or off, the daily start and end time, and the
 * days of the week. OK hands a copy of the scheduler with the changes to the listener; the caller
 * sends it and closes this dialog when the request has finished. Cancel closes it unchanged.
 */
public class SchedulerCfgDialog extends Dialog {

    /**
     * Called from OK with the edited clone; the dialog is still showing when this runs.
     */
    public interface OnScheduleConfigFinishedListener {
        void onScheduleConfigFinished(Scheduler scheduler);
    }

    /**
     * Calendar day constants in the order the day toggles are shown.
     */
    private static final int[] DAYS = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

    /**
     * The clone; every read and write in this dialog goes to it, not to the caller's object.
     */
    private final Scheduler mScheduler;
    private final OnScheduleConfigFinishedListener mListener;

    private Switch mActiveSwitch;
    private Button mStartButton;
    private Button mEndButton;
    /**
     * Entry i is the toggle for DAYS[i], so the build loop and finishConfig must use the same
     * order.
     */
    private final ToggleButton[] mDayToggles = new ToggleButton[DAYS.length];

    public SchedulerCfgDialog(Context context, Scheduler current, OnScheduleConfigFinishedListener listener) {
        super(context);
        // current must not be null; a null fails here, before the dialog is shown.
        mScheduler = current.clone();
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification_schedule_txt);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, e.g. 48 on a density of 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        mActiveSwitch = new Switch(context);
        mActiveSwitch.setText(R.string.within_set_times);
        // Any status other than ACTIVE, null included, shows the switch off.
        mActiveSwitch.setChecked(Scheduler.Status.ACTIVE.equals(mScheduler.getStatus()));
        root.addView(mActiveSwitch);

        // start time - end time
        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setGravity(Gravity.CENTER);
        mStartButton = new Button(context);
        mEndButton = new Button(context);
        // A null time is shown as 00:00 and stored as "00:00:00".
        setupTimeButton(mStartButton, mScheduler.getStartTime());
        setupTimeButton(mEndButton, mScheduler.getEndTime());
        TextView dash = new TextView(context);
        dash.setText(" - ");
        timeRow.addView(mStartButton);
        timeRow.addView(dash);
        timeRow.addView(mEndButton);
        root.addView(timeRow);

        LinearLayout dayRow = new LinearLayout(context);
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7 with index 0 empty, so
        // dayNames[DAYS[i]] gives the right name.
        String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < DAYS.length; i++) {
            ToggleButton toggle = new ToggleButton(context);
            String name = dayNames[DAYS[i]];
            // The same text for both states, so only the checked look shows whether the day is on.
            toggle.setTextOn(name);
            toggle.setTextOff(name);
            toggle.setTextSize(11);
            toggle.setMinWidth(0);
            toggle.setChecked(isDayScheduled(DAYS[i]));
            mDayToggles[i] = toggle;
            // Width 0 with weight 1 makes the seven toggles share the row width equally.
            dayRow.addView(toggle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(dayRow);

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        // Closes without writing anything, so the listener is not called.
        cancelButton.setOnClickListener(v -> dismiss());
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        // No dismiss here; the caller closes the dialog once its request has finished.
        okButton.setOnClickListener(v -> finishConfig());
        buttonRow.addView(cancelButton);
        buttonRow.addView(okButton);
        root.addView(buttonRow);

        setContentView(root);
    }

    /**
     * The button shows the time as HH:mm and keeps the full "HH:mm:ss" value as its tag; a tap
     * opens a time picker.
     */
    private void setupTimeButton(final Button button, String time) {
        showTime(button, time != null ? time : "00:00:00");
        button.setOnClickListener(v -> {
            // The picker opens at the time held in the tag, so it shows the last pick, not the
            // scheduler's first value.
            int[] hm = parseTime((String) button.getTag());
            // The pick is stored with seconds set to 00 and the 24-hour clock, e.g. 7:05 becomes
            // "07:05:00" in the tag and "07:05" on the button.
            new TimePickerDialog(getContext(), (view, hourOfDay, minute) ->
                    showTime(button, String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute)),
                    hm[0], hm[1], true).show();
        });
    }

    private void showTime(Button button, String time) {
        button.setTag(time);
        int[] hm = parseTime(time);
        button.setText(String.format(Locale.US, "%02d:%02d", hm[0], hm[1]));
    }

    /**
     * Hours and minutes of "HH:mm[:ss]"; 0 for parts that do not parse.
     */
    private static int[] parseTime(String time) {
        int[] hm = new int[2];
        // Only the first two parts are read, so seconds are ignored and "7" alone gives 7 hours
        // and 0 minutes.
        String[] parts = time.split(":");
        for (int i = 0; i < 2 && i < parts.length; i++) {
            try {
                // The modulo keeps the parts in range, e.g. "25:70" gives 1 and 10.
                hm[i] = Integer.parseInt(parts[i]) % (i == 0 ? 24 : 60);
            } catch (NumberFormatException e) {
                // A part that is not a number becomes 0, e.g. "ab:30" gives 0 and 30.
                hm[i] = 0;
            }
        }
        return hm;
    }

    private boolean isDayScheduled(int day) {
        switch (day) {
            case Calendar.MONDAY: return mScheduler.isMondayScheduled();
            case Calendar.TUESDAY: return mScheduler.isTuesdayScheduled();
            case Calendar.WEDNESDAY: return mScheduler.isWednesdayScheduled();
            case Calendar.THURSDAY: return mScheduler.isThursdayScheduled();
            case Calendar.FRIDAY: return mScheduler.isFridayScheduled();
            case Calendar.SATURDAY: return mScheduler.isSaturdayScheduled();
            // Default covers SUNDAY, the only DAYS value without its own case.
            default: return mScheduler.isSundayScheduled();
        }
    }

    private void setDayScheduled(int day, boolean scheduled) {
        switch (day) {
            case Calendar.MONDAY: mScheduler.setMondayScheduled(scheduled); break;
            case Calendar.TUESDAY: mScheduler.setTuesdayScheduled(scheduled); break;
            case Calendar.WEDNESDAY: mScheduler.setWednesdayScheduled(scheduled); break;
            case Calendar.THURSDAY: mScheduler.setThursdayScheduled(scheduled); break;
            case Calendar.FRIDAY: mScheduler.setFridayScheduled(scheduled); break;
            case Calendar.SATURDAY: mScheduler.setSaturdayScheduled(scheduled); break;
            default: mScheduler.setSundayScheduled(scheduled); break;
        }
    }

    private void finishConfig() {
        // An unchecked switch always writes INACTIVE, whatever the status was before.
        mScheduler.setStatus(mActiveSwitch.isChecked() ? Scheduler.Status.ACTIVE : Scheduler.Status.INACTIVE);
        // The start time goes first: without an end type, the end time is kept as a duration
        // counted from the start.
        mScheduler.setStartTime((String) mStartButton.getTag());
        mScheduler.setEndTime((String) mEndButton.getTag());
        for (int i = 0; i < DAYS.length; i++) {
            // Every toggle is written, off as well as on, so unchecked days are cleared in the
            // clone.
            setDayScheduled(DAYS[i], mDayToggles[i].isChecked());
        }
        if (mListener != null) {
            mListener.onScheduleConfigFinished(mScheduler);
        }
    }
}
