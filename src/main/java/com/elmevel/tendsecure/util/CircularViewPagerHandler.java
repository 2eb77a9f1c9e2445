package com.elmevel.tendsecure.util;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Page listener that makes a pager circular: a swipe past the last page goes to the first one,
 * and a swipe before the first page goes to the last one. Every callback is passed on to the
 * listener set with setOnPageChangeListener.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

    private final ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CircularViewPagerHandler(Context context, ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag that ends without settling moved nothing: the user pulled against an end.
        if (mScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
                && mViewPager.getAdapter() != null) {
            int last = mViewPager.getAdapter().getCount() - 1;
            int current = mViewPager.getCurrentItem();
            if (last > 0 && current == 0) {
                mViewPager.setCurrentItem(last, false);
            } else if (last > 0 && current == last) {
                mViewPager.setCurrentItem(0, false);
            }
        }
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
