/*
 * Common base for the two-sided Camera Control switches. It inflates a layout holding a left and a
 * right icon, registers itself as their click listener so a subclass's onClick receives every tap,
 * and stores the selected side. The stored side and the highlight are kept separately, so
 * subclasses call setPosition and setBgColor together to keep them in step.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elmevel.tendsecure.R;

/**
 * View representing a toggle switch.
 */
public abstract class BaseToggleView extends LinearLayout implements View.OnClickListener {

    protected enum POSITION {
        LEFTPOS, RIGHTPOS
    }

    /**
     * Starts on the left, but no side is highlighted until setBgColor is called.
     */
    private POSITION mPosition = POSITION.LEFTPOS;

    private TendTextView mLeftPosIcon;
    private TendTextView mRightPosIcon;

    public BaseToggleView(Context context) {
        super(context);
        init(context);
    }

    public BaseToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public POSITION getPosition() {
        return mPosition;
    }

    public void setPosition(POSITION pos) {
        this.mPosition = pos;
    }

    /**
     * id is a color resource resolved through ContextCompat; nothing happens if init has not yet
     * found the icon.
     */
    public void setLeftIconColor(Context context, int id) {
        if (null != mLeftPosIcon) {
            mLeftPosIcon.setTextColor(ContextCompat.getColor(context, id));
        }
    }

    public void setRightIconColor(Context context, int id) {
        if (null != mRightPosIcon) {
            mRightPosIcon.setTextColor(ContextCompat.getColor(context, id));
        }
    }

    protected void init(Context context) {
        // inflate View from xml
        final View v = LayoutInflater.from(context).inflate(R.layout.custom_toggle_view,
                this, true);

        // get reference of icons and text view
        mLeftPosIcon = (TendTextView) v.findViewById(R.id.left_pos_icon);
        mLeftPosIcon.setOnClickListener(this);

        mRightPosIcon = (TendTextView) v.findViewById(R.id.right_pos_icon);
        mRightPosIcon.setOnClickListener(this);
    }

    /**
     * Needs init to have run, since it writes to both icons; both get a fixed text size of 15.
     */
    protected void setTextForIcons(String left, String right) {
        // update text views with icon values
        mLeftPosIcon.setText(left);
        mLeftPosIcon.setTextSize(15.0F);

        mRightPosIcon.setText(right);
        mRightPosIcon.setTextSize(15.0F);

    }

    /**
     * changes image background for Active & Inactive Toggle.
     *
     * @param pos :  position of toggle
     */
    protected void setBgColor(POSITION pos) {
        // The chosen side gets the circle_black background and the other is cleared to
        // transparent, so only one side is highlighted at a time.
        if (pos == POSITION.LEFTPOS) {
            mRightPosIcon.setBackgroundColor(Color.TRANSPARENT);
            mLeftPosIcon.setBackground(getResources().getDrawable(R.drawable.circle_black));
        } else {
            mLeftPosIcon.setBackgroundColor(Color.TRANSPARENT);
            mRightPosIcon.setBackground(getResources().getDrawable(R.drawable.circle_black));
        }

    }
}
