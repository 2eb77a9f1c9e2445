/*
 * Shows one detected BLE device as a page with an image and the device name, and reports a tap on
 * the page to the selection listener; setDevice must be called before the view is created.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.BleDeviceDetectionPagerAdaper;

public class BleDeviceDetectedFragment extends BleDeviceImgTxtFragment implements View.OnClickListener {
    private BleDeviceDetectionPagerAdaper.OnSelectDeviceListener mOnSelectDeviceListener;
    private BluetoothDevice mDevice;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a device the page keeps the base layout's content and does not react to taps.
        if (mDevice != null) {
            view.setOnClickListener(this);
            mImageView.setImageResource(R.drawable.baby_sleeping);
            String deviceName = mDevice.getName();
            mTextView.setText(deviceName);
        }
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void setOnSelectDeviceListener(BleDeviceDetectionPagerAdaper.OnSelectDeviceListener onSelectDeviceListener) {
        mOnSelectDeviceListener = onSelectDeviceListener;
    }

    ///////////////////////////////////
    // OnClickListener
    ///////////////////////////////////

    @Override
    public void onClick(View view) {
        // A missing listener makes taps do nothing; otherwise the device set through setDevice is
        // passed on.
        if (mOnSelectDeviceListener != null) {
            mOnSelectDeviceListener.onSelectDevice(mDevice);
        }
    }
}
