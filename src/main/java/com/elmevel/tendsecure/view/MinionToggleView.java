/*
 * A two-sided Camera Control switch between the microphone (left, NONE) and minion (right, MINION)
 * modes. A tap on an enabled switch moves the highlight, stores the mode and posts a
 * CCMinionToggleEvent carrying the enum. setUIMode sets the same state from code without posting.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCMinionToggleEvent;

import org.greenrobot.eventbus.EventBus;

/*
   Custom Toggle Button for CameraControl toggle between
   Mic/Minion On/OFF
 */

public class MinionToggleView extends BaseToggleView {

    public enum MODE {
        NONE, MINION
    }

    /**
     * Starts at NONE, matching the base view's left starting side.
     */
    private MODE mMode = MODE.NONE;

    public MinionToggleView(Context context) {
        super(context);
        super.setTextForIcons(context.getString(R.string.icon_microphone), context.getString(R.string.icon_minion));
    }

    public MinionToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextForIcons(context.getString(R.string.icon_microphone), context.getString(R.string.icon_minion));
    }

    public MinionToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setTextForIcons(context.getString(R.string.icon_microphone), context.getString(R.string.icon_minion));
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while the view is disabled.
        if (!this.isEnabled()) {
            return;
        }

        switch (v.getId()) {
            case R.id.left_pos_icon:
                // Re-tapping the chosen side is ignored, so no repeat event is posted.
                if (!getPosition().equals(POSITION.LEFTPOS)) {
                    setPosition(POSITION.LEFTPOS);
                    setBgColor(POSITION.LEFTPOS);
                    mMode = MODE.NONE;
                    // The enum value itself is posted, not a string payload.
                    EventBus.getDefault().post(new CCMinionToggleEvent(MODE.NONE));
                }
                break;
            case R.id.right_pos_icon:
                if (!getPosition().equals(POSITION.RIGHTPOS)) {
                    setPosition(POSITION.RIGHTPOS);
                    setBgColor(POSITION.RIGHTPOS);
                    mMode = MODE.MINION;
                    EventBus.getDefault().post(new CCMinionToggleEvent(MODE.MINION));
                }
                break;
        }
    }


    public MODE getToggleMode() {
        return mMode;
    }

    /**
     * Stores the mode and moves the highlight to match without any EventBus post, so subscribers
     * are not told of this change.
     */
    public void setUIMode(MODE mode) {

        this.mMode = mode;
        switch (mode) {
            case NONE:
                setPosition(POSITION.LEFTPOS);
                setBgColor(POSITION.LEFTPOS);
                break;
            case MINION:
                setPosition(POSITION.RIGHTPOS);
                setBgColor(POSITION.RIGHTPOS);
                break;
        }
    }

}
