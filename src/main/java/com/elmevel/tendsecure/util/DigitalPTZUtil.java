package com.elmevel.tendsecure.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renriza.util.MyStaticObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The static fields hold one digital pan/zoom state shared by all instances. The instance fields
 * drive matrix scaling of an ImageView.
 */
public class DigitalPTZUtil {

    private static final int FLING_TO_LEFT = 1;
    private static final int FLING_TO_RIGHT = 2;
    private static final int FLING_TO_TOP = 3;
    private static final int FLING_TO_DOWN = 4;
    private ImageView m_imgView;
    private Matrix mMatrix;
    private float[] mMatrixValues;
    /**
     * moveX and moveY are pan offsets as fractions of the frame. moveXFix and moveYFix hold the
     * correction checkBound applied to keep the window inside the frame.
     */
    public static float moveX = 0.0f;
    public static float moveXFix = 0.0f;
    public static float moveY = 0.0f;
    public static float moveYFix = 0.0f;
    /**
     * 1.0 means no zoom. getOffset and resetPTZ treat that value specially.
     */
    public static float zoomFloat = 1.0f;
    private int absFilingX, absFilingY;
    private float bmW, bmH;// original bitmap size
    private int mScreenW, mScreenH;// display size
    private float mPrevDistance;
    private float mMaxScale;
    private float mMinScale;
    float mScale;
    private HashSet<Integer> aspect;
    public float[] coordVertices;
    public static boolean isDigitalPTZ = false;

    public DigitalPTZUtil() {
        coordVertices = new float[8];
        mMatrix = new Matrix();
        mMatrixValues = new float[9];
        aspect = new HashSet<>();
    }

    public static float getOffset() {
        // At zoom z the visible window is 1/z of the frame and is centred, so each side is trimmed
        // by (1 - 1/z)/2. For example, z = 2 gives 0.25 (window 0.25..0.75) and z = 4 gives 0.375.
        if (DigitalPTZUtil.zoomFloat == 1.0f) {
            return MyStaticObject.getOffset();
        } else {
            return (1.0f - 1.0f / DigitalPTZUtil.zoomFloat) / 2.0f;
        }
    }

    public static float getDigitalMoveSize(int direction, int widthSize) {
        // Converts a pixel distance into a fraction of the width, then divides by zoom so that a
        // drag moves the same on-screen amount. For example, 100 px of 1000 at zoom 2 gives 0.05.
        float size = (float) direction / widthSize;
        size = size / DigitalPTZUtil.zoomFloat;
        return size;
    }

    /**
     * Builds the pan ("P"), tilt ("T") and zoom ("Z") command values.
     *
     * @param heightSize
     * @param widthSize
     */
    public static Map<String, Integer> getPTZcmdValue(int heightSize, int widthSize) {
        // Pan and tilt are converted back to pixels, including the bound correction. For example,
        // moveX 0.1 with width 640 gives P = 64.
        int p = Math.round((DigitalPTZUtil.moveX + DigitalPTZUtil.moveXFix) * widthSize);
        int t = Math.round((DigitalPTZUtil.moveY + DigitalPTZUtil.moveYFix) * heightSize);
        int z = Math.round(DigitalPTZUtil.zoomFloat);
        Map<String, Integer> rtnMap = new HashMap<String, Integer>();
        rtnMap.put("P", p);
        // Tilt is sent with the opposite sign to moveY.
        rtnMap.put("T", -t);
        // Zoom is rounded to the nearest whole number, so 1.4 sends 1 and 2.5 sends 3.
        rtnMap.put("Z", z);
        return rtnMap;
    }

    public static void resetPTZ() {
        DigitalPTZUtil.moveX = 0.0f;
        DigitalPTZUtil.moveXFix = 0.0f;
        DigitalPTZUtil.moveY = 0.0f;
        DigitalPTZUtil.moveYFix = 0.0f;
        DigitalPTZUtil.zoomFloat = 1.0f;
    }

    public static float getMoveSize() {
        float moveSize = 0.01f;
        // The step shrinks as the zoom rate index grows. The index must be between 0 and 7.
        float[] movelist = new float[]{0.03f, 0.015f, 0.01f, 0.007f, 0.006f, 0.005f, 0.004f, 0.003f};
        int zoomRate = MyStaticObject.getZoomRateIndex();
        moveSize = movelist[zoomRate];

        return moveSize;
    }

    public float[] getCoordVertices() {
        return coordVertices;
    }

    public void setCoordVertices(float[] cv) {
        // Keeps the caller's array itself, so later transctPTZ calls write into it.
        this.coordVertices = cv;
    }

    /**
     * The vertices are x,y pairs: (left, top), (right, top), (left, bottom), (right, bottom), with
     * top = 1 - offset. For example, offset 0.25 with moveX 0.1 gives x running from 0.35 to 0.85.
     */
    public void transctPTZ(float offset) {
        coordVertices[0] = 0.0f + offset;
        coordVertices[1] = 1.0f - offset;
        coordVertices[2] = 1.0f - offset;
        coordVertices[3] = 1.0f - offset;
        coordVertices[4] = 0.0f + offset;
        coordVertices[5] = 0.0f + offset;
        coordVertices[6] = 1.0f - offset;
        coordVertices[7] = 0.0f + offset;
        coordVertices[0] += DigitalPTZUtil.moveX;
        coordVertices[2] += DigitalPTZUtil.moveX;
        coordVertices[4] += DigitalPTZUtil.moveX;
        coordVertices[6] += DigitalPTZUtil.moveX;
        coordVertices[1] += DigitalPTZUtil.moveY;
        coordVertices[3] += DigitalPTZUtil.moveY;
        coordVertices[5] += DigitalPTZUtil.moveY;
        coordVertices[7] += DigitalPTZUtil.moveY;
        checkBound();
    }

    /**
     * Slides the window back inside the unit square without changing its size. The shift is
     * recorded as the fix so that command values report the clamped position. A fix is written
     * only when a bound is crossed; otherwise the previous value stays.
     */
    public void checkBound() {
        if (coordVertices[0] < 0f) {
            float outOfBound = 0f - coordVertices[0];
            coordVertices[0] = 0f;
            coordVertices[4] = 0f;
            coordVertices[2] += outOfBound;
            coordVertices[6] += outOfBound;
            DigitalPTZUtil.moveXFix = outOfBound;
        }

        if (coordVertices[6] > 1f) {
            // This value is negative here, so the window moves left. For example, a right edge at
            // 1.1 shifts every x by -0.1.
            float outOfBound = 1f - coordVertices[6];
            coordVertices[2] = 1f;
            coordVertices[6] = 1f;
            coordVertices[0] += outOfBound;
            coordVertices[4] += outOfBound;
            DigitalPTZUtil.moveXFix = outOfBound;
        }

        if (coordVertices[1] > 1f) {
            float outOfBound = 1f - coordVertices[1];
            coordVertices[1] = 1f;
            coordVertices[3] = 1f;
            coordVertices[5] += outOfBound;
            coordVertices[7] += outOfBound;
            DigitalPTZUtil.moveYFix = outOfBound;
        }

        if (coordVertices[7] < 0f) {
            float outOfBound = 0f - coordVertices[7];
            coordVertices[5] = 0f;
            coordVertices[7] = 0f;
            coordVertices[1] += outOfBound;
            coordVertices[3] += outOfBound;
            DigitalPTZUtil.moveYFix = outOfBound;
        }
    }

    /**
     * Methods and Instance Variables(Scalable View)
     */

    /**
     * Sets up the image view for matrix scaling; only done once.
     *
     * @param bm
     */
    public void setScalable(ImageView m_imgView, Bitmap bm, int width, int height) {
        // A bmH of 0 marks an instance that is not yet set up, so this runs once per instance.
        if (bmH == 0) {
            this.m_imgView = m_imgView;

            mScreenW = width;
            mScreenH = height;
            // Keep the original bitmap size.
            bmW = bm.getWidth();
            bmH = bm.getHeight();


            // Fit the bitmap height to the screen height.
            mScale = mScreenH / bmH;
            // The scale fits the bitmap height to mScreenH. For example, 1080 / 720 gives 1.5, so
            // the maximum is 12.
            mMinScale = mScale;
            mMaxScale = mMinScale * 8f;
            // Set the Matrix.
            mMatrix.setScale(mScale, mScale);

            if (m_imgView != null) {
                m_imgView.setScaleType(ImageView.ScaleType.MATRIX);
                m_imgView.setImageMatrix(mMatrix);
            }
        }
    }

    /**
     * Using Matrix has been aligned. (Used for the map scaling positions immediately)
     *
     * @param matrix    , align a Matrix
     * @param whichValue
     */
    protected float getValue(Matrix matrix, int whichValue) {
        // Get the value of the matrix and place it in the array.
        matrix.getValues(mMatrixValues);
        // Give the retrieved values.
        return mMatrixValues[whichValue];
    }

    /**
     * Calculate the distance between two points.
     *
     * @param x0 1-point X-coordinate
     * @param x1 2-point X-coordinate
     * @param y0 1st Point Y-coordinate
     * @param y1 2nd Point Y coordinates
     */
    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Extended / reduced
     */
    public void zoomTo(float scale, int x, int y) {
        // The scale multiplies the current one. Reaching the minimum rebuilds the matrix, which
        // drops any pan. Reaching the maximum ignores the step entirely.
        if (getScale() * scale <= mMinScale) {
            // Would exceed below the minimum zoom ratio processing has been
            // reset.
            mMatrix = new Matrix();
            mMatrix.postScale(mMinScale, mMinScale);
            if (m_imgView != null) {
                m_imgView.setImageMatrix(mMatrix);
            }
        } else if (getScale() * scale >= mMaxScale) {
            // Beyond the maximum zoom ratio: leave the matrix unchanged.
        } else {
            // None of the above.
            mMatrix.postScale(scale, scale);
            // Centered around the full screen and the map resize
            // Move the map and repaint in a straight line you specify
            // coordinates.
            mMatrix.postTranslate(
                    -((mScreenW * scale) - mScreenW) / 2,
                    -((mScreenH * scale) - mScreenH) / 2);
            // The other view to the position specified X coordinate is the
            // center of the screen the map, to pull.
            mMatrix.postTranslate(-(x - mScreenW / 2) * scale, 0);
            // The first translate keeps the screen centre fixed while scaling. For example, W =
            // 1000 and s = 1.2 shifts by -100. This one moves point x to the centre, which is zero
            // when x is the centre, as transctScale passes.
            mMatrix.postTranslate(0, -(y - mScreenH / 2) * scale);
            if (m_imgView != null) {
                m_imgView.setImageMatrix(mMatrix);
            }
        }
    }

    /**
     * The following conditions to be recorded to press the map frame as the difference between the section shifts.
     * Down must not exceed the map frame
     */
    public void cutting() {
        // Show the size of the map.
        int width = (int) (bmW * getScale());
        // Translation is clamped to the range -(size - screen) to 0 on each axis, so the image
        // keeps covering the screen. For example, width 2000 on a 1000 px screen allows tx from
        // -1000 to 0.
        int height = (int) (bmH * getScale());
        // The following conditions is the difference between the edge
        // moved
        // on both sides do not exceed the map frame section.
        // Left edge of this image is greater than the screen than the left
        if (getTranslateX() < -(width - mScreenW)) {
            mMatrix.postTranslate(-(getTranslateX() + width - mScreenW), 0);
        }
        // Right edge of this image is larger than the screen to the right
        if (getTranslateX() > 0) {
            mMatrix.postTranslate(-getTranslateX(), 0);
        }
        // Next, up and down since this time is again the same formula
        // Top edge of this image is greater than the screen if above
        if (getTranslateY() < -(height - mScreenH)) {
            mMatrix.postTranslate(0, -(getTranslateY() + height - mScreenH));
        }
        // Bottom edge of the image is greater than the screen if you exceed
        // the
        if (getTranslateY() > 0) {
            mMatrix.postTranslate(0, -getTranslateY());
        }
        if (m_imgView != null) {
            m_imgView.setImageMatrix(mMatrix);
        }
    }

    /**
     * It returns to the initial.
     */
    public void reset() {
        // It was the initial value of both vertical and horizontal scale
        // Back to the original.
        mMatrix.setScale(mScale, mScale);
        if (m_imgView != null) {
            m_imgView.setImageMatrix(mMatrix);
        }
    }

    /**
     * Storage of strokes at the time of double scaling of the previous stroke distance.
     */
    public void getPrevDistance(MotionEvent e) {
        // With fewer than two pointers, the previous distance is kept.
        if (e.getPointerCount() >= 2) {
            // It identified two points.
            mPrevDistance = distance(
                    e.getX(0),
                    e.getX(1),
                    e.getY(0),
                    e.getY(1));
        }
    }

    /**
     * Double scaling of scaling
     */
    public void transctScale(MotionEvent event) {
        // The two points of conversion in the following does not happen.
        // Distance between two points of conversion is in the following cases.
        try {


            // Needs two pointers. An IllegalArgumentException from the pointer reads is logged and
            // this step is dropped.
            float dist = distance(
                    event.getX(0),
                    event.getX(1),
                    event.getY(0),
                    event.getY(1));
            // Scale the distance between the two points and one point
            // and the distance between the previous two
            float scale = (dist - mPrevDistance) / dispDistance();
            // Storing the new distance makes each event relative to the previous one, so scales
            // compound across a gesture.
            mPrevDistance = dist;
            // Limit the zoom scale is added.
            scale += 1f;
            scale = scale * scale;
            // Perform scaling the center of the screen.
            zoomTo(scale, mScreenW / 2, mScreenH / 2);
            // Map out of range correction is performed here.
            cutting();
        } catch (IllegalArgumentException er) {
            er.printStackTrace();
        }
    }

    /**
     * If you push the map from the difference between the last time the first transfer process.
     */
    public void transctMove(int dx, int dy, int temp_x, int temp_y) {
        // Differences of 5 px or less on an axis are ignored. A larger difference moves the image
        // by the full amount, opposite to its sign, and then re-clamps it.
        absFilingX = Math.abs(dx - temp_x);
        absFilingY = Math.abs(dy - temp_y);
        aspect.clear();

        if (dx - temp_x > 5) {
            aspect.add(FLING_TO_LEFT);// To the left
        }
        if (dx - temp_x < -5) {
            aspect.add(FLING_TO_RIGHT);// To the right
        }
        if (dy - temp_y > 5) {
            aspect.add(FLING_TO_TOP);// Upward
        }
        if (dy - temp_y < -5) {
            aspect.add(FLING_TO_DOWN);// . Downward
        }
        if (dx - temp_x > 5) {
            mMatrix.postTranslate(-absFilingX, 0);
            cutting();
        } else if (dx - temp_x < -5) {
            mMatrix.postTranslate(absFilingX, 0);
            cutting();
        }
        if (dy - temp_y > 5) {
            mMatrix.postTranslate(0, -absFilingY);
            cutting();
        } else if (dy - temp_y < -5) {
            mMatrix.postTranslate(0, absFilingY);
            cutting();
        }
    }

    /**
     * Among the width of the map, gets the value in the X-axis direction of the width.
     *
     * @return float
     */
    public float getTranslateX() {
        // The value in the X axis direction of the advance.
        return getValue(mMatrix, Matrix.MTRANS_X);
    }

    /**
     * Y-axis direction of the width of the map, and gets the Y value of the axial direction.
     */
    protected float getTranslateY() {
        // The value in the Y-axis direction of the advance.
        return getValue(mMatrix, Matrix.MTRANS_Y);
    }

    /**
     * Obtained magnification of the map.
     */
    protected float getScale() {
        // Only the X scale is read. Every scale call shown here uses equal x and y factors.
        return getValue(mMatrix, Matrix.MSCALE_X);
    }

    /**
     * Gets the magnification of the container.
     */
    protected float getScaleRatio() {
        // This is 1 at the fitted size and at most 8 at the maximum zoom.
        return getScale() / mMinScale;
    }

    /**
     * This is the distance when dragging the map.
     */
    private float dispDistance() {
        // The length of the diagonal.
        return (float) Math.sqrt(mScreenW * mScreenW + mScreenH * mScreenH);
    }
}
