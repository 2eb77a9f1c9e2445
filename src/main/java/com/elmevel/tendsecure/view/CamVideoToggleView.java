/*
 * A two-sided Camera Control switch between snapshot mode (left) and video mode (right). Each
 * change of side updates mMode and the highlight together, then posts a CCCameraVideoToggleEvent
 * with the matching string on the default EventBus. checkInitialState sets the starting side from
 * the stored snapshot preference.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCCameraVideoToggleEvent;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import org.greenrobot.eventbus.EventBus;

/*
   Custom Toggle Button for CameraControl toggle between
   Snapshot / Video.
 */
public class CamVideoToggleView extends BaseToggleView {

    /**
     * String payloads for CCCameraVideoToggleEvent, matching the CAMERA_MODE and VIDEO_MODE enum
     * values.
     */
    public static final String CAMERA_MODE = "camera_mode";
    public static final String VIDEO_MODE = "video_mode";

    public enum MODE {
        CAMERA_MODE, VIDEO_MODE
    }

    private MODE mMode = MODE.CAMERA_MODE;

    /**
     * Kept from the constructor so checkInitialState can read shared preferences.
     */
    private Context mContext;


    public CamVideoToggleView(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.icon_camera), context.getString(R.string.icon_video_camera));
        this.mContext = context;
    }

    public CamVideoToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.icon_camera), context.getString(R.string.icon_video_camera));
        this.mContext = context;
    }

    public CamVideoToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.icon_camera), context.getString(R.string.icon_video_camera));
        this.mContext = context;
    }

    public MODE getToggleMode() {
        return mMode;
    }

    /**
     * Changes only the stored mode; the side, the highlight and subscribers are not updated.
     */
    public void setToggleMode(MODE mode) {
        mMode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_pos_icon:
                // A tap on the side already chosen is ignored, so no repeat event is posted.
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    mMode = MODE.CAMERA_MODE;
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    EventBus.getDefault().post(new CCCameraVideoToggleEvent(CAMERA_MODE));
                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    mMode = MODE.VIDEO_MODE;
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    EventBus.getDefault().post(new CCCameraVideoToggleEvent(VIDEO_MODE));
                }
                break;
        }
    }

    public void checkInitialState() {
        // true selects snapshot mode on the left, false selects video mode on the right.
        boolean snapModeActive = SharedPrefsHelper.getSnapShotMode(mContext);
        if (snapModeActive) {
            mMode = MODE.CAMERA_MODE;
            setPosition(POSITION.LEFTPOS);
            setBgColor(POSITION.LEFTPOS);
            // Posted even when the side did not change, so subscribers get the starting mode each
            // time this runs.
            EventBus.getDefault().post(new CCCameraVideoToggleEvent(CAMERA_MODE));
        } else {
            mMode = MODE.VIDEO_MODE;
            setPosition(POSITION.RIGHTPOS);
            setBgColor(POSITION.RIGHTPOS);
            EventBus.getDefault().post(new CCCameraVideoToggleEvent(VIDEO_MODE));
        }
    }
}
