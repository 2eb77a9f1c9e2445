/*
 * A two-sided Camera Control switch choosing which of a camera's two views is shown: the full view
 * (left, cam 1) or the region of interest (right, cam 2). setDevice stores the device and sets the
 * side from its view state. A tap on an enabled switch moves the highlight and, for a device
 * reporting exactly two cams, sends the new cam number through DevicesManager.updateViewState.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ViewState;
import com.renriza.util.MyStaticObject;
import com.elmevel.tendsecure.R;

/*
   Custom Toggle Button for CameraControl toggle between
   Zoom In/ Zoom Out.
 */
public class CameraToggle extends BaseToggleView {

    private static final String TAG = CameraToggle.class.getSimpleName();

    private enum MODE {
        ROI, FULL_VIEW
    }

    private Device mDevice;

    public CameraToggle(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.icon_zoom_out), context.getString(R.string.icon_interest));
    }

    public CameraToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.icon_zoom_out), context.getString(R.string.icon_interest));
    }

    public CameraToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.icon_zoom_out), context.getString(R.string.icon_interest));
    }

    @Override
    public void onClick(View v) {
        // Taps on a disabled switch change nothing.
        if (this.isEnabled()) {
            switch (v.getId()) {
                case R.id.left_pos_icon:
                    if (!getPosition().equals(POSITION.LEFTPOS)) {
                        Log.d(TAG, "LEFT POSITION IS SELECTED");
                        setPosition(POSITION.LEFTPOS);
                        setBgColor(POSITION.LEFTPOS);
                        // The highlight moves before toggle runs and stays even when toggle sends
                        // nothing, for example with no device or a device without two cams.
                        toggle(MODE.FULL_VIEW);
                    }
                    break;
                case R.id.right_pos_icon:
                    if (!getPosition().equals(POSITION.RIGHTPOS)) {
                        Log.d(TAG, "RIGHT POSITION IS SELECTED");
                        setPosition(POSITION.RIGHTPOS);
                        setBgColor(POSITION.RIGHTPOS);
                        toggle(MODE.ROI);
                    }
                    break;
            }
        }

    }

    private void toggle(MODE mode) {

        if (null != mDevice) {
            String deviceId = mDevice.getDeviceId();
            // Looked up again by id so the capabilities and view state come from the manager's
            // entry; if it returns null, mDevice becomes null and nothing is sent.
            mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            if (null != mDevice) {
                final int num_cams = mDevice.getCapabilities()
                        .getCamCapabilities()
                        .getViewModes()
                        .getCams();
                // Switching applies only to a device whose view modes report exactly two cams.
                if (num_cams == 2) {
                    ViewState viewState = mDevice.getSettings()
                            .getCamSettings()
                            .getViewState();
                    // With no stored view state a new one is used, so the update can still be
                    // sent.
                    if (null == viewState) {
                        viewState = new ViewState();
                    }
                    int currentCam = viewState.getCam();
                    if (mode.equals(MODE.ROI)) {
                        // An update is sent only when the cam differs; choosing cam 2 also resets
                        // the zoom rate index to 0 first. The null listener means no result comes
                        // back.
                        if (currentCam != 2) {
                            MyStaticObject.setZoomRateIndex(0);
                            viewState.setCam(2);
                            DevicesManager.getInstance()
                                    .updateViewState(mDevice.getDeviceId(), viewState, null);
                        }
                    } else if (mode.equals(MODE.FULL_VIEW)) {
                        if (currentCam != 1) {
                            viewState.setCam(1);
                            DevicesManager.getInstance()
                                    .updateViewState(mDevice.getDeviceId(), viewState, null);
                        }
                    }
                }
            }
        }
    }

    public void setDevice(Device device) {
        this.mDevice = device;
        try {
            final ViewState viewState = mDevice.getSettings()
                    .getCamSettings()
                    .getViewState();

            // Cam 1 selects the left side; any other value, such as 2, selects the right.
            int camType = viewState.getCam();
            if (camType == 1) {
                setPosition(POSITION.LEFTPOS);
                setBgColor(POSITION.LEFTPOS);
            } else {
                setPosition(POSITION.RIGHTPOS);
                setBgColor(POSITION.RIGHTPOS);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
