/*
 * Tracks a firmware upgrade on a progress bar through one shared enum instance. upgradeFirmware
 * asks DevicesManager to start the upgrade with this instance as listener, and
 * onFirmwareUpgradeSucceeded calls updateDevice, which resets progressStatus, schedules a
 * four-minute watcher and starts a polling thread. Polling raises progressStatus one step at a
 * time while the device reports an upgrade in progress; the watcher and its follow-up checks set
 * it to 100 once the device is online, or hide the bar if it stays offline. switchVisibility must
 * run first to supply the bar and the activity.
 */
package com.elmevel.tendsecure.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves every device, so starting a second upgrade resets the shared progressStatus
 * and bar used by the first.
 */
public enum FirmwareUpdateUtil implements DevicesManager.FirmwareUpgradeListener {

    SHARED_INSTANCE;

    private static final String TAG = FirmwareUpdateUtil.class.getSimpleName();
    private ProgressBar mFirmwareUpdateProgress;
    /**
     * volatile because the polling and check threads write it while runnables posted to the UI
     * read it.
     */
    private volatile int progressStatus;
    private List<String> devicesUpdating;
    private Handler mProgressBarHandler = new Handler();
    /**
     * Used only by handleFWUpgradeFailed to reach the UI thread; it stays null until
     * switchVisibility runs.
     */
    private Activity mParentActivity;

    FirmwareUpdateUtil() {
        devicesUpdating = new ArrayList<>();
    }

    /**
     * Stores the bar and activity used by the progress and failure paths and sets the bar's
     * maximum to 100 to match the range of progressStatus.
     */
    public void switchVisibility(Activity parentActivity, ProgressBar progressBar, TextView statusTextView) {
        mFirmwareUpdateProgress = progressBar;
        mParentActivity = parentActivity;
        mFirmwareUpdateProgress.setMax(100);
    }

    public boolean isUpgradingFW(Device device) {
        return device != null && device.getStatus() != null && device.getStatus().isFirmwareUpgradeInProgress();
    }

    public void upgradeFirmware(Device device) {
        // Needs a non-null device and id; the result arrives later in onFirmwareUpgradeSucceeded
        // or onFirmwareUpgradeFailed.
        if (device != null && device.getDeviceId() != null) {
            LogUtils.println("----- upgradeFirmware: deviceId=" + device.getDeviceId());
            DevicesManager.getInstance().upgradeFirmware(device, this);
        } else {
            LogUtils.println(TAG, "This device is NULL, Cannot upgrade FW ");
        }
    }

    // Starts the watcher and a thread that advances the progress bar until the upgrade is done.
    private void updateDevice(final String deviceId) {

        progressStatus = 0;
        assignWatcher(deviceId);

        // Update the progress bar
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each pass takes about 3.9 s while the upgrade runs (3800 ms in getProgressValue
                // plus 100 ms here), so 0 to 100 takes about 390 s unless the watcher or a status
                // change sets 100 sooner.
                while (progressStatus < 100) {
                    // Update the progress status
                    progressStatus = getProgressValue(deviceId);
                    // Update the visual progress status
                    mProgressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mFirmwareUpdateProgress != null) {
                                mFirmwareUpdateProgress.setProgress(progressStatus);
                            }

                        }
                    });
                    try {
                        // Sleep for 100 milliseconds.
                        //Just to display the progress slowly
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Blocks 3.8 s per step; a null status counts as still upgrading, while a missing device or a
     * cleared in-progress flag jumps to 100. It writes progressStatus itself and also returns it,
     * e.g. 41 becomes 42.
     */
    private int getProgressValue(final String deviceId) {
       LogUtils.println(TAG, "In Progress state =====> " + progressStatus);
       Device targetDevice = DevicesManager.getInstance().getDeviceById(deviceId);
       if (targetDevice != null && (targetDevice.getStatus() == null || targetDevice.getStatus().isFirmwareUpgradeInProgress())) {
           try { Thread.sleep(3800); }catch (InterruptedException e) { e.printStackTrace();}
           progressStatus += 1;
       } else {
           LogUtils.println(TAG, "firmware upgrade is done!");
           progressStatus = 100;
       }
       return progressStatus;
    }

    public int getProgressStatus() {
        return this.progressStatus;
    }

    private void assignWatcher(final String deviceId) {

        // Runs the check on the calling thread's looper after 1000*60*4 = 240000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Online at that point counts as success and ends the polling loop on its next
                // check; otherwise a second window of checks starts.
                if (isFWUpgradeFinishedSuccessfully(deviceId)) {
                    progressStatus = 100;
                } else {
                    periodicDeviceCheck(deviceId);
                }

            }
        }, 1000 * 60 * 4);//4 mins
    }

    // periodically check every 15 seconds, about 2 mins in total
    private void periodicDeviceCheck(final String deviceId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int loop = 0;
                // loop takes the values 0..8, so up to nine 15-second sleeps (135 s), ending early
                // once the device is online.
                while (loop <= 8) {
                    LogUtils.println(TAG, " loop # = " + loop);
                    loop++;
                    try {
                        Thread.sleep(15000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (isFWUpgradeFinishedSuccessfully(deviceId)) {
                        progressStatus = 100;
                        break;
                    }
                } // end of loop
                // Checked again after the loop; only a device still offline hides the bar.
                if (!isFWUpgradeFinishedSuccessfully(deviceId)) {
                    handleFWUpgradeFailed();
                }
            }
        }).start();
    }

    /**
     * Success here means only that the SDK reports the device online; a null device or status
     * counts as not finished.
     */
    private boolean isFWUpgradeFinishedSuccessfully(String deviceId) {
        Device targetDevice = DevicesManager.getInstance().getDeviceById(deviceId);
        return (targetDevice != null && targetDevice.getStatus() != null && targetDevice.getStatus().isOnline());
    }

    private void handleFWUpgradeFailed(){
        // Switches to the UI thread because this is called from the check thread.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirmwareUpdateProgress != null) {
                    mFirmwareUpdateProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Means the upgrade request was accepted, not that flashing finished.
     */
    @Override
    public void onFirmwareUpgradeSucceeded(final String deviceId) {
        LogUtils.println(TAG, "Firmware Upgrade API Successfully Called. Firmware Updating...");
        updateDevice(deviceId);
    }

    @Override
    public void onFirmwareUpgradeFailed(final String deviceId, final int errorCode, final ErrorResponse errorResponse) {
        // Only logs; progress and the bar are left as they were.
        LogUtils.println(TAG, "Firmware Upgrade failed, Error error response: " + errorResponse);
    }
}
