package com.renriza.im;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.sysalor.cxs.util.ByteBuffer;

/**
 * Applies the contact (device) events pushed by the broker to the DevicesManager cache.
 */
public class ContactManager {

    private static ContactManager instance;

    private ByteBuffer motionImageBuffer;

    public static void init() {
        if (instance == null) {
            instance = new ContactManager();
        }
    }

    public static ContactManager getInstance() {
        return instance;
    }

    /** This SDK runs on a viewer (phone), never on a camera. */
    public boolean isDevice() {
        return false;
    }

    public void handleStatusChange(String alias) {
        if (DevicesManager.getInstance() != null)
            DevicesManager.getInstance().handleDeviceStatusChange(alias);
    }

    public void handleHasMic(String alias, boolean hasMic) {
        LogUtils.println("ContactManager: " + alias + " has mic: " + hasMic);
        if (DevicesManager.getInstance() != null)
            DevicesManager.getInstance().handleDeviceStatusChange(alias);
    }

    public void handleDeviceInfo(String alias, String info, boolean isSpydonk) {
        if (DevicesManager.getInstance() == null)
            return;
        Device device = DevicesManager.getInstance().getOriginalDeviceByAlias(alias);
        if (device != null)
            device.setDeviceInfoParsed();
        DevicesManager.getInstance().parseDeviceInfo(alias, info);
    }

    /** The device's services changed on the server: fetch it again and tell the update listener. */
    public void handleDvrTrialSuccess(String alias) {
        if (DevicesManager.getInstance() == null)
            return;
        Device device = DevicesManager.getInstance().getDeviceByAlias(alias);
        if (device != null && device.getDeviceId() != null)
            DevicesManager.getInstance().retrieveDeviceInfoById(device.getDeviceId(),
                    DevicesManager.getInstance().getDeviceUpdateListener());
    }

    /** Keeps the last motion image the broker pushed (binary frame starting 0x16 0x01). */
    public void setMotionImageBuffer(ByteBuffer buffer) {
        motionImageBuffer = buffer;
    }

    public ByteBuffer getMotionImageBuffer() {
        return motionImageBuffer;
    }
}
