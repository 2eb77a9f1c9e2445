/*
 * Animates a row of DOT_COUNT dots by reposting mStep on the view every STEP_MS. Each step
 * advances mActiveDot and invalidates the view. onDraw then draws that dot at full radius and
 * opacity and the others at half radius and dimmer. startProgress begins the repost chain;
 * stopProgress and detaching from the window cancel it.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elmevel.tendsecure.R;

/**
 * Busy indicator: a row of dots in which one dot at a time is drawn large, moving along the row
 * while the progress runs (startProgress) until stopProgress.
 */
public class TendDottedProgress extends View {

    private static final int DOT_COUNT = 5;
    private static final long STEP_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no dot is active, so every dot is drawn small.
     */
    private int mActiveDot = -1;
    private boolean mRunning;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Cycles through 0 to 4; the first step after a start moves -1 to 0.
            mActiveDot = (mActiveDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public TendDottedProgress(Context context) {
        this(context, null);
    }

    public TendDottedProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TendDottedProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(ContextCompat.getColor(context, R.color.tend_dark_blue));
    }

    public void startProgress() {
        // The guard stops a second start from posting a second chain, which would make the dots
        // advance twice per period.
        if (!mRunning) {
            mRunning = true;
            mActiveDot = -1;
            post(mStep);
        }
    }

    public void stopProgress() {
        mRunning = false;
        removeCallbacks(mStep);
        mActiveDot = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the chain; after the view is reattached, startProgress must be called again to
        // resume.
        removeCallbacks(mStep);
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 16 dp high and 24 dp per dot wide, plus padding; at density 2 that is
        // 32 by 240 px. resolveSize lets the parent's spec cap or replace it.
        int height = (int) (16 * density) + getPaddingTop() + getPaddingBottom();
        int width = (int) (DOT_COUNT * 24 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Each dot is centred in an equal cell. For a 240×32 px content area, cells are 48 px wide
        // and the radius is half of min(48, 32), which is 16 px; inactive dots get 8 px.
        float cellWidth = (getWidth() - left - getPaddingRight()) / (float) DOT_COUNT;
        float cellHeight = getHeight() - top - getPaddingBottom();
        float maxRadius = Math.min(cellWidth, cellHeight) / 2f;
        float cy = top + cellHeight / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            float cx = left + cellWidth * (i + 0.5f);
            boolean active = i == mActiveDot;
            // An alpha of 110 out of 255 dims the inactive dots to about 43 %.
            mPaint.setAlpha(active ? 255 : 110);
            canvas.drawCircle(cx, cy, active ? maxRadius : maxRadius / 2f, mPaint);
        }
    }
}
