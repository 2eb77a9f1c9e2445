// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe:library), which Maven Central
// does not serve. Holds only what the app calls.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row. As in the library, the last child is the surface and the views given to
 * addDrag lie under it: dragging the surface to the left uncovers the Right view, which sits at
 * the right edge. On release the surface settles open or closed, whichever is nearer (or in the
 * direction of a fling).
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Right }

    private final ViewDragHelper mDragHelper;
    private View mRightView;
    /** Surface offset from its laid-out place: 0 closed, -width of the Right view open. */
    private int mSurfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    /**
     * Sets the view uncovered from the given edge. The row shows closed afterwards, so a reused
     * row does not keep a former row's open state.
     */
    public void addDrag(DragEdge edge, View child) {
        mRightView = child;
        mSurfaceOffset = 0;
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mRightView != null) {
            int r = getWidth() - getPaddingRight();
            mRightView.layout(r - mRightView.getMeasuredWidth(), mRightView.getTop(), r, mRightView.getBottom());
        }
        View surface = getSurfaceView();
        if (surface != null && surface != mRightView) {
            surface.offsetLeftAndRight(mSurfaceOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mRightView != null && child == getSurfaceView() && child != mRightView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mRightView == null ? 0 : mRightView.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closed = child.getLeft() - mSurfaceOffset;
            return Math.max(closed - mRightView.getWidth(), Math.min(left, closed));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // keep a scrolling parent (the list) from taking the gesture over
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mSurfaceOffset += dx;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = mRightView.getWidth();
            boolean open = xvel < 0 || (xvel == 0 && -mSurfaceOffset > width / 2);
            int closed = releasedChild.getLeft() - mSurfaceOffset;
            mDragHelper.settleCapturedViewAt(open ? closed - width : closed, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
