/*
 * Shows one device-type choice as an image and a label, and reports a tap anywhere on its view to
 * a listener. The setters only store resource ids. onViewCreated reads them once, so they must be
 * called before the view is created to show up.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elmevel.tendsecure.adapter.BleDevicePagerAdaper;

/**
 * A simple {@link Fragment} subclass.
 */
public class BleDeviceTypeFragment extends BleDeviceImgTxtFragment implements View.OnClickListener{

    /**
     * Drawable and string resource ids stay null until set, and null skips the matching update in
     * onViewCreated.
     */
    private Integer mDeviceTypeImgSrc = null;
    private Integer mDeviceTypeName = null;
    private BleDevicePagerAdaper.OnSelectDeviceTypeListener mOnSelectDeviceTypeListener;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(this);
        if (mDeviceTypeImgSrc != null){
            mImageView.setImageResource(mDeviceTypeImgSrc);
        }

        if (mDeviceTypeName != null){
            mTextView.setText(mDeviceTypeName);
        }
    }

    public void setImage(int imageId){
        mDeviceTypeImgSrc = imageId;
    }

    public void setText(int textId){
        mDeviceTypeName = textId;
    }

    public void setOnSelectDeviceTypeListener(BleDevicePagerAdaper.OnSelectDeviceTypeListener listener){
        mOnSelectDeviceTypeListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnSelectDeviceTypeListener != null) {
            // Passes the label's string resource id, not text, so the listener gets null if
            // setText was never called.
            mOnSelectDeviceTypeListener.onSelectDevice(mDeviceTypeName);
        }
    }
}
