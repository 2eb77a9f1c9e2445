/*
 * Receives commands from ConnectionManager and applies them to device, contact, media and login
 * state. The constructor registers itself as the listener only when a ConnectionManager exists,
 * and allocates the per-camera pause flags only in that case. parseCmdData chooses a branch by the
 * prefix string, reads that branch's fields from the tokenizer in a fixed order and updates the
 * matching manager singleton. parseBinaryData passes matching binary frames to ContactManager, and
 * setLifeCycle records pause state per camera.
 */
package com.renriza.im;

import android.os.Bundle;

import com.sysalor.cxs.util.ByteBuffer;
import com.renriza.mobilesdk.ActivityLogHelper;
import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceInfo;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Sharing;
import com.renriza.mobilesdk.VideoConnectionManager;

import java.util.StringTokenizer;

public class CommandHandler implements CommandListener {

    /**
     * Holds twelve per-camera flags, all true at the start; setLifeCycle stores true on pause and
     * false on resume. The field stays null when no ConnectionManager existed at construction.
     */
    private boolean[] lifeCycleStates;
    /**
     * The time in milliseconds of the latest pause. It is 0 until the first pause, and a resume
     * leaves it unchanged.
     */
    private long pausedAt;

    public CommandHandler() {
        this.lifeCycleStates = null;
        this.pausedAt = 0;
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().setCommandListener(CommandHandler.this);
            lifeCycleStates = new boolean[12];
            for (int i = 0; i < 12; i++) lifeCycleStates[i] = true;
        }
    }

    public void parseCmdData(String aPrefix, String aSrcId, StringTokenizer aSt,
                             String aMessage) {
        // The outer catch keeps any exception from reaching the caller, such as
        // NoSuchElementException when a command has fewer tokens than its branch reads. Unknown
        // prefixes do nothing.
        try {
            LogUtils.println("CMD <- " + aMessage);
            if (aPrefix.equals("status")) {
                try {
                    // A status command without a value is ignored. A value that does not parse
                    // keeps the default of 1, so "abc" sets status 1.
                    if (!aSt.hasMoreTokens()) return;
                    int status = 1;
                    try {
                        String str = aSt.nextToken().trim();
                        status = Integer.parseInt(str);
                    } catch (Exception e) {
                    }
                    // Only a device already known by the sender's alias is updated, and
                    // ContactManager is told of the change only then.
                    DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceByAlias(aSrcId);
                    if (deviceInfo != null) {
                        deviceInfo.setStatus(status);
                        ContactManager.getInstance().handleStatusChange(aSrcId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (aPrefix.equals("videomid")) {
                try {
                    // The fields arrive in this order: message type, contents, subject, source
                    // alias.
                    final String messageType = aSt.nextToken().trim();
                    final String contents = aSt.nextToken().trim();
                    final String subject = aSt.nextToken().trim();
                    final String sourceAlias = aSt.nextToken().trim();
                    String deviceId = null;

                    String sdp;
                    if (contents.startsWith("rtp://")) {
                        sdp = contents.substring("rtp://".length());
                    } else {
                        sdp = contents;
                    }
                    // If the alias lookup returns null, the resulting exception is caught below
                    // and the command is dropped.
                    deviceId = DevicesManager.getInstance().getDeviceByAlias(sourceAlias).getDeviceId();

                    VideoConnectionManager videoMgr = VideoConnectionManager.getVideoManagerByDeviceId(deviceId);
                    if (videoMgr != null) {
                        videoMgr.handleAVMid(messageType, sdp);
                        // Only the accept-video-receive subject also calls handleAcceptAVReceive
                        // and adds an activity-log entry stamped with the current time.
                        if (subject.equals("accept-video-receive")) {
                            videoMgr.handleAcceptAVReceive();
                            Bundle bundle = new Bundle();
                            bundle.putString("av", "RC");
                        	ActivityLogHelper.getInstance().addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), bundle);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (aPrefix.equals("chatmid")) {
                try {
                    // Uses the same field layout and prefix stripping as videomid, but routes to
                    // the audio manager of the sender's device.
                    String messageType = aSt.nextToken().trim();
                    String contents = aSt.nextToken().trim();
                    String subject = aSt.nextToken().trim();
                    final String sourceAlias = aSt.nextToken().trim();
                    String deviceId = null;

                    String sdp;
                    if (contents.startsWith("rtp://")) {
                        sdp = contents.substring("rtp://".length());
                    } else {
                        sdp = contents;
                    }
                    deviceId = DevicesManager.getInstance().getDeviceByAlias(sourceAlias).getDeviceId();

                    AudioConnectionManager audioMgr = AudioConnectionManager.getAudioConnectionManagerByDeviceId(deviceId);
                    if (audioMgr != null) {
                        audioMgr.handleAVMid(messageType, sdp);
						// Mirrors the video case and writes an audio log entry.
						if (subject.equals("accept-audio-receive")) {
							audioMgr.handleAcceptAVReceive();
                            Bundle bundle = new Bundle();
                            bundle.putString("aa", "RC");
                            ActivityLogHelper.getInstance().addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), bundle);
						}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (aPrefix.equals("kick-out")) {
                if (AuthenticationManager.getInstance() != null)
                    AuthenticationManager.getInstance().logout(null, AuthenticationManager.LogoutReason.KICK_OUT);
            } else if (aPrefix.equals("spydonk-has-mic")) {
                String value = aSt.nextToken().trim();
                // Only the exact value "1" means a microphone is present.
                boolean hasMic = value.equals("1") ? true : false;
                if (ContactManager.getInstance() != null)
                    ContactManager.getInstance().handleHasMic(aSrcId, hasMic);
            } else if (aPrefix.equals("device-info") || aPrefix.equals("spydonk-device-info")) {
                String infoString = aSt.nextToken().trim();
                if (ContactManager.getInstance() != null) {
                	// The flag tells ContactManager which of the two prefixes carried the raw info
                	// string.
                	boolean isSpydonk = aPrefix.equals("spydonk-device-info") ? true : false;
                    ContactManager.getInstance().handleDeviceInfo(aSrcId, infoString, isSpydonk);
                    LogUtils.println("=========== VideoDeviceInfo parsed!");
                }
            } else if (aPrefix.equals("news")) {
                // news messages are ignored
            } else if (aPrefix.equals("share-list")) {
                // One token holds newline-separated lines of comma-separated aliases. The first
                // alias on a line names the device, and the rest join its share list. Example:
                // lines "d1,a,b" and "d2,c" add a and b to d1 and c to d2. Lines naming unknown
                // devices are skipped.
                String listString = aSt.nextToken();
                StringTokenizer lst = new StringTokenizer(listString, "\n");
                while (lst.hasMoreTokens()) {
                    String line = lst.nextToken().trim();
                    StringTokenizer st = new StringTokenizer(line, ",");
                    if (st.hasMoreTokens()) {
                        String alias = st.nextToken().trim();
                        Device dev = DevicesManager.getInstance().getOriginalDeviceByAlias(alias);
                        if (dev != null) {
                            Sharing sharing = dev.getSettings().getSharing();
                            // A device without sharing settings gets a new Sharing attached before
                            // any aliases are added.
                            if (sharing == null) {
                                sharing = new Sharing();
                                dev.getSettings().setSharing(sharing);
                            }
                            while (st.hasMoreTokens()) {
                                String alias2 = st.nextToken().trim();
                                sharing.addToShareList(alias2);
                            }
                            LogUtils.println("share list is parsed! ----- alias=" + alias +
                                    " ----- share list: " + DevicesManager.getInstance().getDeviceByAlias(alias).getSettings().getSharing().getShareList());
                        }
                    }
                }
            } else if (aPrefix.equals("dvr-trial-success")) {
                if (ContactManager.getInstance() != null)
                    ContactManager.getInstance().handleDvrTrialSuccess(aSrcId);
            } else if (aPrefix.equals("add-device")) {
                try {
                    // The fields are alias, integer status and display name. A non-numeric status
                    // throws, and the device is not added.
                    String deviceAlias = aSt.nextToken();
                    int status = Integer.parseInt(aSt.nextToken());
                    String displayName = aSt.nextToken();
                    if (aSrcId != null && DevicesManager.getInstance() != null) {
                        DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
                        // A device that is already known is reused and updated in place; otherwise
                        // a new DeviceInfo is built.
                        if (deviceInfo == null)
                            deviceInfo = new DeviceInfo();
                        deviceInfo.setDeviceAlias(deviceAlias);
                        deviceInfo.getSettings().setDisplayName(displayName);
                        deviceInfo.setStatus(status);
                        // The device counts as owned when the sender is the logged-in user.
                        boolean isOwnedDevice = aSrcId.equals(AuthenticationManager.getInstance().getCurrentUser().getAlias());
                        DevicesManager.getInstance().addDevice(deviceInfo, isOwnedDevice);

                        // The listener is told only after DevicesManager holds the device.
                        DevicesManager.DeviceListChangeListener l = DevicesManager.getInstance().getDeviceListChangeListener();
                        if (l != null) l.onDeviceAdded(deviceAlias);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (aPrefix.equals("rem-device")) {
                String deviceAlias = aSt.nextToken();
                if (DevicesManager.getInstance() != null) {
                    DevicesManager.getInstance().removeDevice(deviceAlias);

                    // As with add-device, the listener hears of the removal only after the manager
                    // has applied it.
                    DevicesManager.DeviceListChangeListener l = DevicesManager.getInstance().getDeviceListChangeListener();
                    if (l != null) l.onDeviceRemoved(deviceAlias);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseBinaryData(ByteBuffer aBb) {
        byte[] data = aBb.getBuffer();
        // Frames of two bytes or fewer are ignored. Longer frames whose first two bytes are 0x16
        // and 0x01 are passed whole, header included, as the motion image buffer.
        if(data.length > 2) {
	        if(data[0] == 0x16 && data[1] == 0x01) {
	        	if(ContactManager.getInstance() != null) ContactManager.getInstance().setMotionImageBuffer(aBb);
	        }
        }
    }

    public void setLifeCycle(boolean isPause, int cameraNo) {
        // Camera numbers out of range are ignored: with 12 flags, both 12 and -1 return without
        // change.
        if(cameraNo < 0  || lifeCycleStates.length <= cameraNo) return;
        lifeCycleStates[cameraNo] = isPause;
        if(!isPause) return;
        pausedAt = System.currentTimeMillis();
    }

}
