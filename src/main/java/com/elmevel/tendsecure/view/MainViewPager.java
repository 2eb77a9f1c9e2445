/*
 * Extends ViewPager with two switches. When paging is disabled, both touch hooks return false, so
 * swipes are neither intercepted nor acted on, while setCurrentItem still changes pages from code.
 * setScrollDuration puts in a Scroller that ignores the duration ViewPager asks for.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renriza.mobilesdk.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager whose page change can take a set time (setScrollDuration) and whose swiping can be
 * turned off (setPagingEnabled); setCurrentItem still works when swiping is off.
 */
public class MainViewPager extends ViewPager {

    /**
     * Paging starts enabled; only setPagingEnabled changes it.
     */
    private boolean mPagingEnabled = true;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    /**
     * ViewPager keeps its Scroller private, so the fixed-duration one is put in by reflection.
     */
    public void setScrollDuration(int durationMs) {
        try {
            // getDeclaredField searches only ViewPager itself, so the private field is looked up
            // on that class and not on this subclass.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), durationMs));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // On failure the default Scroller stays, so page changes keep ViewPager's own timing.
            LogUtils.println("MainViewPager", "cannot set scroll duration: " + e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is disabled, returning false leaves touches to the page's children instead
        // of the pager taking them.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    /**
     * Every scroll takes mDuration ms with deceleration, whatever its distance; for example, a
     * one-page move and a three-page jump both take 300 ms when 300 is set.
     */
    private static class FixedDurationScroller extends Scroller {
        private final int mDuration;

        FixedDurationScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration that ViewPager computes is replaced by mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
