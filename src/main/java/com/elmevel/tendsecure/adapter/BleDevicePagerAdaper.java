/*
 * Supplies a pager with one page per device type, each page a BleDeviceTypeFragment built from a
 * pair of string and image resource ids added through addDeviceData. Pages are built lazily in
 * getItem, which passes each new page the listener held at that moment. A listener set later
 * through setOnSelectDeviceListener reaches only pages built after that call.
 */
package com.elmevel.tendsecure.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;

import com.elmevel.tendsecure.fragment.CameraSetupUI.BleDeviceTypeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter manages the fragments used for displaying the device types
 * that are available for simple setup.
 */
public class BleDevicePagerAdaper extends FragmentPagerAdapter {

    public interface OnSelectDeviceTypeListener {
        public void onSelectDevice(int device_type_text_id);
    }

    private OnSelectDeviceTypeListener onSelectDeviceTypeListener;

    /**
     * Each entry is (text resource id, image resource id), kept in the order added, which is also
     * the page order.
     */
    private List<Pair<Integer, Integer>> mDeviceList = new ArrayList<>();

    public BleDevicePagerAdaper(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Pair<Integer, Integer> pair = mDeviceList.get(i);
        int text_id = pair.first;
        int image_id = pair.second;

        BleDeviceTypeFragment bleDeviceTypeFragment = new BleDeviceTypeFragment();
        bleDeviceTypeFragment.setImage(image_id);
        bleDeviceTypeFragment.setText(text_id);
        bleDeviceTypeFragment.setOnSelectDeviceTypeListener(onSelectDeviceTypeListener);

        return bleDeviceTypeFragment;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    /**
     * Appends without calling notifyDataSetChanged, so a pager already showing this adapter sees
     * the new page only once that is called.
     */
    public void addDeviceData(int device_name_id, int image_id) {
        mDeviceList.add(Pair.create(device_name_id, image_id));
    }

    /**
     * Returns the text resource id of a page, or 0 when the position is out of range; the lookup
     * exception is printed and swallowed rather than thrown.
     */
    public int getDeviceNameId(int position) {
        int id = 0;

        try {
            Pair<Integer, Integer> deviceInfo = mDeviceList.get(position);
            id = deviceInfo.first;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public void setOnSelectDeviceListener(OnSelectDeviceTypeListener onSelectDeviceTypeListener) {
        this.onSelectDeviceTypeListener = onSelectDeviceTypeListener;
    }
}
