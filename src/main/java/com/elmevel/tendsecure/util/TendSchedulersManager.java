package com.elmevel.tendsecure.util;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Scheduler;
import com.renriza.mobilesdk.SchedulersApiListener;
import com.renriza.mobilesdk.SchedulersManager;

import java.util.Date;
import java.util.List;

/**
 * Adds helpers that pick, create, send and prune the feed-notification filter scheduler of a
 * device. Every request goes out with one of the fixed request ids below.
 */
public class TendSchedulersManager extends SchedulersManager {

    /**
     * Passed as the first argument of every add, update and delete call made by this class.
     */
    public final String SCHED_REQ_ID_QUERY_LIST = "SCHED_REQ_ID_QUERY_LIST";
    public final String SCHED_REQ_ID_ADD = "SCHED_REQ_ID_ADD";
    public final String SCHED_REQ_ID_UPDATE = "SCHED_REQ_ID_UPDATE";
    public final String SCHED_REQ_ID_DELETE = "SCHED_REQ_ID_DELETE";

    public TendSchedulersManager(String partnerId, String locale, SchedulersApiListener listener) {
        super(partnerId, locale, listener);
    }

    /**
     * Returns the latest version of scheduler for the device we are controlling
     */
    public Scheduler getCurrentScheduler(String mDeviceId) {
        // The result is never null. When no matching scheduler exists, a new default one is
        // returned.
        Scheduler mCurrentScheduler = null;
        List<Scheduler> list = getSchedulers(mDeviceId);

        if(list != null) {
            for(Scheduler sch : list) {

                // only look at notification schedulers of filter type
                if(sch.isForFunction(Scheduler.Function.FEED_NOTIFICATION) &&
                        sch.isOfType(Scheduler.Type.FILTER) ) {

                    // first instance
                    if(mCurrentScheduler == null) {
                        mCurrentScheduler = sch;
                    } else {
                        // in case there are duplicates, keep the most recently modified one
                        Date lastMod = sch.getLastModTime();
                        // A candidate with no modification time never replaces the one already
                        // held. On equal times the earlier one in list order is kept.
                        if(lastMod != null && (mCurrentScheduler.getLastModTime() == null ||
                                lastMod.after(mCurrentScheduler.getLastModTime()))) {
                            mCurrentScheduler = sch;
                        }
                    }
                }
            }
        }

        // if no matching scheduler was found, use a new default scheduler
        if(mCurrentScheduler == null) {
            // This scheduler comes only from this method and not from getSchedulers, so the caller
            // must send it before anything else can refer to it.
            mCurrentScheduler = new Scheduler();
            setDefaultSchedulerValues(mDeviceId, mCurrentScheduler);
        }

        return mCurrentScheduler;
    }

    /**
     * Fills every field the notification filter needs, so the new scheduler carries no unset
     * function, type, status, times or days.
     */
    private void setDefaultSchedulerValues(String mDeviceId, Scheduler sch) {
        // set default values, and get rid of null fields
        sch.setDeviceId(mDeviceId);
        sch.setFunction(Scheduler.Function.FEED_NOTIFICATION);
        sch.setType(Scheduler.Type.FILTER);
        // A new default scheduler stays inactive until the caller turns it on.
        sch.setStatus(Scheduler.Status.INACTIVE);   // off by default
        sch.setStartTime("00:00:00");               // some default
        sch.setEndTime("00:00:00");                 // some default

        // default to all days
        sch.setMondayScheduled(true);
        sch.setTuesdayScheduled(true);
        sch.setWednesdayScheduled(true);
        sch.setThursdayScheduled(true);
        sch.setFridayScheduled(true);
        sch.setSaturdayScheduled(true);
        sch.setSundayScheduled(true);
    }

    /**
     * Marks the latest notification scheduler as inactive and sends the update.
     * Returns false if the scheduler has no id yet.
     */
    public boolean deactivateLatestScheduler(String mDeviceId) {
        boolean schedulerDeactivated = false;
        // This can return a new default scheduler, so the id check below decides whether there is
        // anything to update.
        Scheduler mLatestScheduler = getCurrentScheduler(mDeviceId);
        if(mLatestScheduler != null){
            String schedulerId = mLatestScheduler.getId();
            if(schedulerId != null) {
                mLatestScheduler.setStatus(Scheduler.Status.INACTIVE);
                updateScheduler(SCHED_REQ_ID_UPDATE, schedulerId, mLatestScheduler, /*tag*/ null);
                // True only means the update was handed to updateScheduler, not that it was
                // applied.
                schedulerDeactivated = true;
            }
        }
        return schedulerDeactivated;
    }

    /**
     * Determine whether to add a new scheduler or just update.
     */
    public void sendSchedulerOperationRequest(Scheduler scheduler) {
        // A null id means the scheduler has not been sent yet, so it is added; otherwise it is
        // updated in place.
        String schedulerId = scheduler.getId();
        if(schedulerId == null) {
            LogUtils.println("add new scheduler");
            addScheduler(SCHED_REQ_ID_ADD, scheduler, /*tag*/ null);
        } else {
            LogUtils.println("update scheduler, schedulerId:"+schedulerId);
            updateScheduler(SCHED_REQ_ID_UPDATE, schedulerId, scheduler, /*tag*/ null);
        }
    }

    /**
     * Deletes all other notification filter schedulers of the device.
     */
    public void deleteAllOtherNotificationSchedulers(Scheduler mCurrentScheduler) {
        // If the current scheduler has no id, every matching scheduler that has an id is deleted.
        String mCurSchedulerId = mCurrentScheduler.getId();

        List<Scheduler> list = getSchedulers(mCurrentScheduler.getDeviceId());

        for(Scheduler sch : list) {
            if(sch != null && sch.isForFunction(Scheduler.Function.FEED_NOTIFICATION) &&
                    sch.isOfType(Scheduler.Type.FILTER) ) {
                String id = sch.getId();
                // Schedulers without an id are skipped because deleteScheduler needs one.
                if(id != null) {
                    if(mCurSchedulerId == null || !mCurSchedulerId.equals(id) ) {
                        LogUtils.println("===== deleting scheduler with ID '+"+id+"'");
                        deleteScheduler(SCHED_REQ_ID_DELETE, id, null);
                    }
                }
            }
        }
    }

}
