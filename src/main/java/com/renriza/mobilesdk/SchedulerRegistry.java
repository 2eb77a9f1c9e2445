/*
 * Keeps schedulers in memory under two indexes: one by scheduler id, and one mapping each device
 * id to the set of that device's scheduler ids. addScheduler and removeScheduler update both
 * together, so a device's set names only stored schedulers. Removing a device's last id drops that
 * device's entry. Lookups by device resolve the ids through the first index, and
 * hasFeedNotificationScheduler scans that result for an active feed-notification filter.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/*package*/ class SchedulerRegistry {
    /**
     * Hashtable rejects null keys, so calling getScheduler or removeScheduler with a null id
     * throws NullPointerException.
     */
    private Hashtable<String, Scheduler> schedulersById = new Hashtable<>();
    private Hashtable<String, HashSet<String>> schedulerIdsByDevice = new Hashtable<>();

    SchedulerRegistry() {
    }

    /*package*/ Scheduler getScheduler(String schedulerId) {
        return schedulersById.get(schedulerId);
    }

    /*package*/ ArrayList<Scheduler> getSchedulersForDevice(String deviceId) {
        ArrayList<Scheduler> schedulers = new ArrayList<>();
        HashSet<String> schedulerIds =  schedulerIdsByDevice.get(deviceId);
        if (schedulerIds != null) {
            for (String schedulerId : schedulerIds) {
                schedulers.add(schedulersById.get(schedulerId));
            }
        }

        return schedulers;
    }

    /*package*/ void addScheduler(Scheduler scheduler) {
        String schedulerId = scheduler.getId();
        String deviceId = scheduler.getDeviceId();

        // A scheduler missing either id is ignored without any message.
        if (schedulerId != null && deviceId != null) {
            // Removing first moves a re-added scheduler. If s1 was stored under device A and now
            // reports device B, s1 leaves A's set (and A's entry, if that set empties) before
            // joining B's.
            removeScheduler(schedulerId);

            schedulersById.put(schedulerId, scheduler);

            HashSet<String> deviceSchedulerIds = schedulerIdsByDevice.get(deviceId);
            if (deviceSchedulerIds == null) {
                deviceSchedulerIds = new HashSet<>();
            }

            deviceSchedulerIds.add(schedulerId);

            schedulerIdsByDevice.put(deviceId, deviceSchedulerIds);
        }
    }

    /*package*/ void removeScheduler(String schedulerId) {
        Scheduler scheduler = schedulersById.remove(schedulerId);
        if (scheduler != null) {
            String deviceId = scheduler.getDeviceId();
            HashSet<String> schedulerIds = schedulerIdsByDevice.get(deviceId);
            if (schedulerIds != null) {
                schedulerIds.remove(schedulerId);
            }

            if (schedulerIds == null || schedulerIds.isEmpty()) {
                schedulerIdsByDevice.remove(deviceId);
            }
        }
    }

    /*package*/ boolean hasFeedNotificationScheduler(String deviceId) {
        ArrayList<Scheduler> deviceSchedulers = getSchedulersForDevice(deviceId);
        if (deviceSchedulers != null) {
            for (Scheduler scheduler : deviceSchedulers) {
                // Null entries are skipped, and all four tests must hold, so an inactive filter or
                // a filter for another function does not count.
                if (scheduler != null &&
                        scheduler.isActive() &&
                        scheduler.isOfType(Scheduler.Type.FILTER) &&
                        scheduler.isForFunction(Scheduler.Function.FEED_NOTIFICATION)) {
                    return true;
                }
            }
        }

        return false;
    }
}
