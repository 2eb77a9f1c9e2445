package com.elmevel.tendsecure.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleDeviceDetectedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of detected Bluetooth devices, one page per device, kept in the order they were added and
 * filtered by the device type given at construction.
 */
public class BleDeviceDetectionPagerAdaper extends FragmentPagerAdapter {
    public interface OnSelectDeviceListener {
        public void onSelectDevice(BluetoothDevice device);
    }

    private List<BluetoothDevice> mDeviceList;

    private int mDeviceTypeId;

    // added to the position to form item ids, so pages shown before clearDevices are not reused
    private long mItemIdOffset;

    private OnSelectDeviceListener onSelectDeviceListener;

    public BleDeviceDetectionPagerAdaper(FragmentManager fm, int deviceTypeId) {
        super(fm);
        mDeviceTypeId = deviceTypeId;
        // start with an empty list; devices are added from outside through addDevice.
        mDeviceList = new ArrayList<>();
    }

    /**
     * FragmentPagerAdapter calls this only for positions whose fragment does not exist yet, so the
     * listener must be set before pages are created; a later setOnSelectDeviceListener does not
     * reach existing pages.
     */
    @Override
    public Fragment getItem(int i) {
        BluetoothDevice device = mDeviceList.get(i);
        BleDeviceDetectedFragment bleDeviceDetectedFragment = new BleDeviceDetectedFragment();
        bleDeviceDetectedFragment.setDevice(device);
        bleDeviceDetectedFragment.setOnSelectDeviceListener(onSelectDeviceListener);

        return bleDeviceDetectedFragment;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public long getItemId(int position) {
        return mItemIdOffset + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void addDevice(BluetoothDevice device) {
        // do not allow duplicate entries
        if (mDeviceList.contains(device)) return;

        // if it's not in the device list, filter the scan results based on device type.
        if (!isFilteredDevice(device)) return;

        // if we get here, the device is appropriate to add, so collect it
        mDeviceList.add(device);

        // Reached only when a device was actually added, so repeated scan results for the same
        // device do not refresh the pager.
        this.notifyDataSetChanged();
    }

    /**
     * Returns true to keep the device. A device with a null or empty name is always rejected. With
     * no filter for the type, any named device is kept.
     */
    private boolean isFilteredDevice(BluetoothDevice device) {
        boolean add_to_list = false;

        String deviceName = device.getName();
        if(deviceName != null && !deviceName.isEmpty()) {
            String deviceNameFilter = getDeviceNameFilter();
            // if we can find a filter string, match device name to this filter
            if (deviceNameFilter == null || deviceName.toLowerCase().startsWith(deviceNameFilter)) {
                add_to_list = true;
            }
        }
        return add_to_list;
    }

    /**
     * Filters are lowercase because the device name is lowercased before matching, e.g.
     * "StuartCam_01" matches "stuartcam". An unknown type id returns null, which turns off name
     * filtering.
     */
    private String getDeviceNameFilter() {
        String filter = null;

        switch (mDeviceTypeId) {
            case R.string.device_type_stuart_cam:
                filter = "stuartcam";
                break;
            case R.string.device_type_minion_cam:
                filter = "minioncam";
                break;
            case R.string.device_type_lynx_indoor2:
                filter = "lynxindoor2";
                break;
            default:
                break;
        }
        return filter;
    }

    public void clearDevices() {
        mItemIdOffset += mDeviceList.size();
        mDeviceList.clear();
        this.notifyDataSetChanged();
    }

    public void setOnSelectDeviceListener(OnSelectDeviceListener onSelectDeviceListener) {
        this.onSelectDeviceListener = onSelectDeviceListener;
    }
}
