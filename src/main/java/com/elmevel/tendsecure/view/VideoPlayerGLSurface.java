/*
 * Draws video on an OpenGL ES 2.0 surface through MyGLRenderer and turns touch gestures into
 * either client-side digital pan and zoom or camera-side pan, tilt and zoom requests. When the
 * hosting context is MainActivity, taps and double taps are only forwarded as click events on the
 * EventBus. Otherwise, with zoom and pan enabled, drags move DigitalPTZUtil's static offsets and
 * pinches change its static zoom factor, and the renderer calls back transctPTZ to hand the offset
 * to the digital PTZ helper. Flings, pinch ends and double taps instead send an edited view state
 * through DevicesManager when the camera itself can pan and zoom, and the result only reaches the
 * two logging callbacks.
 */
package com.elmevel.tendsecure.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.renriza.im.MyGLRenderer;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.ViewMode;
import com.renriza.mobilesdk.ViewModes;
import com.renriza.mobilesdk.ViewState;
import com.renriza.mobilesdk.ViewStateForCam;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.events.cam_controls.CCHideCamControls;
import com.elmevel.tendsecure.events.main.MAVideoPlayerClickEvent;
import com.elmevel.tendsecure.model.PTZActionType;
import com.elmevel.tendsecure.util.DigitalPTZUtil;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself both as the renderer's PTZ callback and as the listener for camera view-state
 * updates.
 */
public class VideoPlayerGLSurface extends GLSurfaceView implements MyGLRenderer.OnTransctPTZListener , DevicesManager.ViewStateUpdateListener
{
    private static final String TAG = VideoPlayerGLSurface.class.getSimpleName();

    private Context mContext;

    /**
     * Starts as INVALID, which is not PTZ_2, so initGestureListener builds the scale detector;
     * onDoubleTap also compares it with PT_ONLY.
     */
    private Device.PTZType m_ptzType = Device.PTZType.INVALID;

    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;

    private boolean mIsZoomAndPanEnabled = false;

    private MyGLRenderer mGLRender = null;
    private DigitalPTZUtil mDigitalPTZ;

    /**
     * Gesture state: ACTION_DOWN sets DRAG, a second pointer sets ZOOM, and only onDoubleTap sets
     * NONE, so mode stays ZOOM after the fingers lift until the next ACTION_DOWN.
     */
    private static int NONE = 0, DRAG = 1, ZOOM = 2;
    private int mode = NONE, startX, startY;

    /**
     * Player size from TendVideoPlayerUtil, used to scale drag distances in pixels into
     * texture-space move sizes.
     */
    private int mWidth, mHeight;

    /**
     * Starts as the player's shared device; isCamSidePtzSupported overwrites it with the latest
     * copy from DevicesManager.
     */
    private Device mDevice;

    public VideoPlayerGLSurface(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerGLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 or more means ES 2.0
     * is available; without it no renderer is set and getGLRenderer returns null.
     */
    private void init(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();
        final boolean supportsGL2 = configurationInfo.reqGlEsVersion >= 0x20000;

        mContext = context;
        mDevice = TendVideoPlayerUtil.SHARED_INSTANCE.getDevice();

        if (supportsGL2) {
            mGLRender = new MyGLRenderer();
            setEGLContextClientVersion(2);
            setRenderer(mGLRender);
            // Registers this view so the renderer can call transctPTZ.
            mGLRender.setmCallback(this);
            // Frames are drawn only when a render is requested, not continuously.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        } else {
            Log.d(TAG, "2.0 not supported");
        }

        // Static flags and offsets in DigitalPTZUtil are shared by every surface, so creating a
        // surface resets the digital PTZ flag for all of them.
        DigitalPTZUtil.isDigitalPTZ = false;
        mDigitalPTZ = new DigitalPTZUtil();
        // The helper gets the renderer's texture coordinates, whose entries bound the drag checks
        // in onTouchEvent.
        mDigitalPTZ.setCoordVertices(MyGLRenderer.getCoordVertices());
        mHeight = TendVideoPlayerUtil.SHARED_INSTANCE.getHeight();
        mWidth = TendVideoPlayerUtil.SHARED_INSTANCE.getWidth();


        Toast toast = Toast.makeText(context, "",
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 20, 20);

        initGestureListener(context);
    }

    /**
     * Each call replaces the gesture detector, but the scale detector is created only once and
     * only when the PTZ type is not PTZ_2.
     */
    public void initGestureListener(Context context)
    {
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        if (m_ptzType != Device.PTZType.PTZ_2 && mScaleGestureDetector == null) {
            mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        }
    }

    public MyGLRenderer getGLRenderer() {
        return mGLRender;
    }

    /**
     * Outside MainActivity, onTouchEvent returns false while this is off, so touches are not
     * consumed.
     */
    public void setZoomAndPanEnabled(boolean value)
    {
        mIsZoomAndPanEnabled = value;
    }

    /**
     * The camera that the screen shows, on which gestures act. It replaces the player's camera
     * read when the surface was made.
     */
    public void setDevice(Device device)
    {
        mDevice = device;
    }



    /**
     * Compares simple class names, so a subclass of MainActivity or a wrapped context does not
     * count as MainActivity.
     */
    public boolean isMainActivity()
    {
        return mContext.getClass().getSimpleName().equals(MainActivity.class.getSimpleName());
    }

    /**
     * Passes the event to the tap detector unless a pinch is in progress, and always consumes it.
     */
    public boolean handleHomeActivityGlSurfaceClick(MotionEvent event)
    {
        if (mGestureDetector != null && mode != ZOOM) {
            mGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if (isMainActivity())
        {

            return handleHomeActivityGlSurfaceClick(e);
        }

        if (!mIsZoomAndPanEnabled) {
            return false;
        }

        int touchCount = e.getPointerCount();
        int tempx = (int) e.getX();
        int tempy = (int) e.getY();
        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                startX = tempx;
                startY = tempy;
                // A new touch folds any pending fix offsets into moveX and moveY and clears them,
                // so the drag starts from the combined offset.
                if (DigitalPTZUtil.moveXFix != 0) {
                    DigitalPTZUtil.moveX += DigitalPTZUtil.moveXFix;
                    DigitalPTZUtil.moveXFix = 0;
                }
                if (DigitalPTZUtil.moveYFix != 0) {
                    DigitalPTZUtil.moveY += DigitalPTZUtil.moveYFix;
                    DigitalPTZUtil.moveYFix = 0;
                }

                mode = DRAG;
                break;
            // A second finger records the starting pinch distance and switches to ZOOM, which
            // stops panning in ACTION_MOVE and routes events to the scale detector.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchCount >= 2) {
                    mDigitalPTZ.getPrevDistance(e);
                }
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Distances are measured from the previous event, not the touch start, because
                    // start is updated at the end of each move.
                    int tempLeft = Math.abs(startX - tempx);
                    int templLower = Math.abs(startY - tempy);
                    // Pixel travel is scaled by the view size into a texture-space step for each
                    // axis.
                    float xMoveSize = DigitalPTZUtil.getDigitalMoveSize(tempLeft, mWidth);
                    float yMoveSize = DigitalPTZUtil.getDigitalMoveSize(templLower, mHeight);
                    float[] coordVertices = mDigitalPTZ.getCoordVertices();
                    // Movement of 5 px or less on an axis is ignored, and a step is applied only
                    // if the texture edge it pushes stays inside 0.001 to 0.999. For example, a 20
                    // px move left adds xMoveSize to moveX only when coordVertices[2] plus that
                    // size is below 0.999.
                    if (mode != ZOOM && isClientSidePtzSupported()) {
                        if (startX - tempx > 5) {
                            if (coordVertices[2] + xMoveSize < 0.999f) {
                                DigitalPTZUtil.moveX += xMoveSize;
                            }
                        } else if (startX - tempx < -5) {
                            if (coordVertices[0] - xMoveSize > 0.001f) {
                                DigitalPTZUtil.moveX -= xMoveSize;
                            }
                        }

                        if (startY - tempy > 5) {
                            if (coordVertices[1] + yMoveSize < 0.999f) {
                                DigitalPTZUtil.moveY += yMoveSize;
                            }
                        } else if (startY - tempy < -5) {
                            if (coordVertices[5] - yMoveSize > 0.001f) {
                                DigitalPTZUtil.moveY -= yMoveSize;
                            }
                        }
                    }
                    startX = tempx;
                    startY = tempy;
                }
                break;
            default:
                break;
        }

        // Pinch events go only to the scale detector and all other events only to the tap and
        // fling detector.
        if (mScaleGestureDetector != null && mode == ZOOM)
        {
            mScaleGestureDetector.onTouchEvent(e);
        }


        if (mGestureDetector != null && mode != ZOOM)
        {
            mGestureDetector.onTouchEvent(e);
        }

        // A tap also ends with mode DRAG, so lifting after a plain tap hides the camera controls
        // too.
        if (e.getAction() == MotionEvent.ACTION_UP && mode == DRAG) {
            // -- hide the camera controls once a drag ends
            EventBus.getDefault().post(new CCHideCamControls());
        }

        return true;
    }

    /**
     * Called by the renderer; passes DigitalPTZUtil's current offset to the digital PTZ helper.
     */
    @Override
    public void transctPTZ() {
        mDigitalPTZ.transctPTZ(DigitalPTZUtil.getOffset());
    }


    /**
     * Reloads the device by id, edits the selected camera's view state in place and sends the
     * whole view state with this view as listener. Returns false when view modes or view state are
     * missing, the 1-based camera index is outside 1..cams or the state list, or the mode is
     * FIXED_VIEW. An exception at any step is printed and true is still returned.
     */
    private boolean performCameraSidePtz(PTZActionType actionType) {

        try
        {
            String deviceId = mDevice.getDeviceId();
            Device latestDevice = DevicesManager.getInstance().getDeviceById(deviceId);

            ViewModes viewModes = latestDevice.getCapabilities().getCamCapabilities().getViewModes();
            if (null == viewModes)
            {
                return false;
            }

            int cams = viewModes.getCams();

            ViewState viewState = latestDevice.getSettings().getCamSettings().getViewState();
            if (null == viewState)
            {
                return false;
            }

            int cam = viewState.getCam();
            if ((cam <= 0) || (cam > cams))
            {
                return false;
            }

            List<ViewStateForCam> camViewStateList = viewState.getCamStateList();
            if (null == camViewStateList || cam > camViewStateList.size())
            {
                return false;
            }

            // The camera index is 1-based, so cam 1 maps to list entry 0.
            ViewStateForCam camViewState = camViewStateList.get(cam - 1);

            if ((cams <= 0) || (ViewModes.ViewModeType.FIXED_VIEW == camViewState.getMode()))
            {
                return false;
            }

            switch (actionType)
            {
                case PTZ_ACTION_LEFT:
                {
                    camViewState.panLeft();
                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }
                case PTZ_ACTION_UP:
                {
                    camViewState.tiltUp();
                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }

                case PTZ_ACTION_RIGHT:
                {
                    camViewState.panRight();
                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }

                case PTZ_ACTION_DOWN:
                {
                    camViewState.tiltDown();
                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }

                case PTZ_ACTION_ZOOM_IN:
                {
                    camViewState.zoomIn();
                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }

                case PTZ_ACTION_ZOOM_OUT:
                {
                    camViewState.zoomout();
                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }

                // Reset clears pan and tilt and sets zoom to the field of view of the mode
                // definition matching the current mode. If several match, the last wins; if none
                // match, zoom keeps its value.
                case PTZ_ACTION_RESET:
                {
                    camViewState.setPan(0.0);
                    camViewState.setTilt(0.0);

                    // restore the zoom to the field of view of the current mode
                    List<ViewMode> mModeList = viewModes.getCamModeDefinitionList();
                    if (null != mModeList)
                    {
                        for (ViewMode camMode : mModeList)
                        {
                            ViewModes.ViewModeType type = camMode.getType();
                            if (type == camViewState.getMode())
                            {
                                LogUtils.println("======== view mode type : " + type + ";  fov: " + camMode.getFieldOfView());
                                camViewState.setZoom(camMode.getFieldOfView());
                            }
                        }
                    }

                    DevicesManager.getInstance().updateViewState(deviceId, viewState, this);
                    break;
                }

                default:
                    break;
            }
        }
        catch (Exception ee)
        {
          ee.printStackTrace();
        }

        return true;
    }

    /**
     * True when the PTZ type is 6, or it is 5 and the hardware platform name starts with the
     * checked prefix. Any exception, such as a missing capabilities object, gives false.
     */
    private boolean isClientSizeZoomSupported()
    {
        boolean result = false;

        try
        {
            int ptzType = mDevice.getCapabilities().getCamCapabilities().getPtzType();
            if (ptzType == 6)
            {
                result = true;
            }
            else if (ptzType == 5)
            {

                if (mDevice.getHardware().getPlatform() != null)
                {
                    if (mDevice.getHardware().getPlatform().startsWith("Compro"))
                    {
                        result = true;
                    }

                }
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * Client-side panning is allowed only on the user's own device and only when the camera cannot
     * pan itself. The second check refreshes mDevice as a side effect.
     */
    private boolean isClientSidePtzSupported()
    {
        return (mDevice != null) && (mDevice.isMyDevice()) && (!isCamSidePtzSupported());
    }

    /**
     * True for the user's own device when the selected camera index is valid and its mode is
     * neither FIXED_VIEW nor UNKNOWN. It replaces mDevice with the manager's latest copy; if that
     * lookup returns null, mDevice stays null and every support check returns false until
     * setDevice is called.
     */
    private boolean isCamSidePtzSupported()
    {
        boolean result = false;

        if ((mDevice != null) && (mDevice.isMyDevice()))
        {
            // Get latest device
            mDevice = DevicesManager.getInstance().getDeviceById(mDevice.getDeviceId());

            if (mDevice != null)
            {
                ViewModes viewModes = mDevice.getCapabilities().getCamCapabilities().getViewModes();
                ViewState viewState = mDevice.getSettings().getCamSettings().getViewState();

                if ((viewModes != null) && (viewState != null))
                {
                    int cams = viewModes.getCams();
                    int cam = viewState.getCam();

                    if ((cams > 0) && (cam >= 1) && (cam <= cams))
                    {
                        List<ViewStateForCam> camViewStateList = viewState.getCamStateList();

                        if ((camViewStateList != null) && (cam <= camViewStateList.size()))
                        {
                            ViewStateForCam camViewState = camViewStateList.get(cam - 1);

                            if (camViewState != null)
                            {
                                if ((camViewState.getMode() != ViewModes.ViewModeType.FIXED_VIEW) &&
                                        (camViewState.getMode() != ViewModes.ViewModeType.UNKNOWN))
                                {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps pinch progress onto DigitalPTZUtil.zoomFloat for client-side zoom and sends one
     * camera-side zoom step when the pinch ends.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        /**
         * Last scale factor seen in the current pinch. SimpleOnScaleGestureListener.onScale
         * returns false, so the detector keeps measuring from the pinch start, and this value
         * turns that running factor into per-event changes.
         */
        float startScaleFactor = 1.0f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            startScaleFactor = 1.0f;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            boolean clientSizeZoomSupported = isClientSizeZoomSupported();
            if (isClientSidePtzSupported() || clientSizeZoomSupported)
            {
                // Spreading gains 1.5 times the change and pinching loses 2.5 times it, clamped to
                // 1..8. For example, from zoom 2.0 a factor going 1.0 to 1.2 adds 0.3 to give 2.3,
                // and going back to 1.0 removes 0.5 to give 1.8.
                float newFactor = detector.getScaleFactor();
                float MAX_ZOOMFLOAT = 8f;
                float MIN_ZOOMFLOAT = 1f;
                if (newFactor > startScaleFactor)
                {
                    float zoom = (newFactor - startScaleFactor) * 1.5f;
                    if (DigitalPTZUtil.zoomFloat + zoom > MAX_ZOOMFLOAT)
                    {
                        DigitalPTZUtil.zoomFloat = MAX_ZOOMFLOAT;
                        setZoomTextView(DigitalPTZUtil.zoomFloat);
                    }
                    else
                    {
                        DigitalPTZUtil.zoomFloat += zoom;
                        setZoomTextView(DigitalPTZUtil.zoomFloat);
                    }

                }
                else
                {
                    float zoom = (startScaleFactor - newFactor) * 2.5f;
                    if (DigitalPTZUtil.zoomFloat - zoom < MIN_ZOOMFLOAT)
                    {
                        DigitalPTZUtil.zoomFloat = MIN_ZOOMFLOAT;
                        setZoomTextView(DigitalPTZUtil.zoomFloat);
                    }
                    else
                    {
                        DigitalPTZUtil.zoomFloat -= zoom;
                        setZoomTextView(DigitalPTZUtil.zoomFloat);
                    }

                }

                startScaleFactor = newFactor;
            }

            return super.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // -- for camside zoom
            boolean clientSizeZoomSupported = isClientSizeZoomSupported();
            // The camera takes one zoom step per pinch: in if the final factor is above 1, out
            // otherwise, including exactly 1. It runs only when the camera can zoom itself and
            // client-side zoom is not supported.
            if (isCamSidePtzSupported() && !clientSizeZoomSupported)
            {
                if (detector.getScaleFactor() > 1.0f)
                {
                    if (performCameraSidePtz(PTZActionType.PTZ_ACTION_ZOOM_IN))
                    {
                    }
                }
                else if (performCameraSidePtz(PTZActionType.PTZ_ACTION_ZOOM_OUT))
                {
                }
            }

        }

    }


    /**
     * Handles taps, double taps and flings that onTouchEvent routes here while no pinch is active.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * In MainActivity this posts a double-tap click event. Elsewhere it resets the camera's
         * pan, tilt and zoom when the camera can do so. When that reset passes its checks, it
         * returns without setting mode to NONE.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isMainActivity()) {
                EventBus.getDefault().post(new MAVideoPlayerClickEvent(true,false));
            }
            else {
                boolean clientSizeZoomSupported = isClientSizeZoomSupported();
                if (!clientSizeZoomSupported && isCamSidePtzSupported()) {
                    if (performCameraSidePtz(PTZActionType.PTZ_ACTION_RESET)) {
                        if (isClientSidePtzSupported() || m_ptzType == Device.PTZType.PT_ONLY) {
                            return true;
                        } else {
                            return true;
                        }
                    }
                }
            }

            mode = NONE;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Only MainActivity reacts to a confirmed single tap, by posting a single-tap click
            // event.
            if (isMainActivity())
            {
                EventBus.getDefault().post(new MAVideoPlayerClickEvent(false,true));
            }
            return true;
        }

        /**
         * A fling needs more than 120 px of travel and a speed above 200 px/s on one axis, and
         * more than 800 px of vertical travel rejects it. Horizontal flings are checked first. The
         * camera moves against the finger: a rightward fling pans left and a downward fling tilts
         * up.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if(!isMainActivity())
            {
                // -- Perform the Pan left, Pan right, Tilt UP and Tilt Down when user makes fling gesture
                if (isCamSidePtzSupported()) {
                    try{
                        if (Math.abs(e1.getY() - e2.getY()) > 800) return false;
                        if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200 ) {
                            if (performCameraSidePtz(PTZActionType.PTZ_ACTION_LEFT)) {
                            }
                        } else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200 ) {
                            if (performCameraSidePtz(PTZActionType.PTZ_ACTION_RIGHT)) {
                            }
                        } else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200 ) {
                            if (performCameraSidePtz(PTZActionType.PTZ_ACTION_UP)) {
                            }
                        } else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200 ) {
                            if (performCameraSidePtz(PTZActionType.PTZ_ACTION_DOWN)) {
                            }
                        }
                    }
                    catch (Exception e) { }
                    // The fling counts as consumed whenever the camera can pan itself, even if no
                    // action matched or an exception was swallowed.
                    return true;
                }
            }

            return false;
        }
    }

    public void setZoomTextView(float paramFloat){

    }

    /**
     * Called by DevicesManager after updateViewState succeeds; it only logs.
     */
    @Override
    public void onViewStateUpdateSucceeded(String s)
    {
        LogUtils.println("===== onViewStateUpdateSucceeded: " + s);
    }

    /**
     * Called by DevicesManager when updateViewState fails; it logs the error code and leaves the
     * local view state as edited.
     */
    @Override
    public void onViewStateUpdateFailed(int errorCode, ErrorResponse error)
    {
        LogUtils.println("===== onViewStateUpdateFailed: " + errorCode);
    }
}
