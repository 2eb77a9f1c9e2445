/*
 * Streams live video from one camera at a time as a process-wide singleton, and also takes
 * snapshots, records clips, caches a preview frame and shows an optional debug overlay. A caller
 * first hands over its activity and views with setVideoContainer, then calls startVideo, which
 * stops any current stream and posts a delayed task that builds a VideoConnectionManager with this
 * object as both image listener and start listener. Decoded frames arrive in imageUpdated, which
 * draws them on the GL surface, keeps a copy of the last YUV frame for snapshots and feeds raw
 * frames to the recorder, while H.264 recording takes encoded frames from encodedVideoDataUpdated
 * instead. stopVideo tears down audio, the connection and any recording and clears the current
 * device, so the next startVideo reconnects. Frame callbacks, timer ticks and UI work share the
 * fields below across threads, and only the last-frame buffer is guarded by a lock.
 */
package com.elmevel.tendsecure.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.im.LimitedBuffer;
import com.renriza.im.MediaConnectionManager;
import com.renriza.im.MediaScanListener;
import com.renriza.im.MediaScanner;
import com.renriza.im.MediaWrapper;
import com.renriza.im.RecordingListener;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ImageListener;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.mobilesdk.VideoConnectionManager;
import com.renriza.mobilesdk.VideoFrameData;
import com.renriza.mobilesdk.VideoRecorder;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.application.ApplicationCallBackHandler;
import com.elmevel.tendsecure.events.AppInBackgroundEvent;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.events.cam_controls.CCAudioPlayerEvent;
import com.elmevel.tendsecure.listener.RecordStatusListener;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.VideoPlayerGLSurface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK listener interfaces itself, so the one instance receives image, media-scan,
 * recording and video-start callbacks directly.
 */
public enum TendVideoPlayerUtil implements ImageListener, MediaScanListener,  RecordingListener, VideoConnectionManager.OnVideoStartFinishedListener {

    /**
     * Sole instance; every caller reaches the shared player state through it.
     */
    SHARED_INSTANCE;

    public static final String TAG = TendVideoPlayerUtil.class.getSimpleName();
    /**
     * switchViewsVisibility leaves the progress indicator up until more than this many frames have
     * been counted in mFrameCount.
     */
    private static final int SKIP_FRAMES_COUNT = 3;
    /**
     * Per-device audio/video states kept in devicesAVState; video only is also the answer for any
     * device with no stored state.
     */
    public static final int AV_VIDEO_ONLY = 0;
    public static final int AV_BOTH = 1;

    private boolean isES2Supported;
    private Context mContext;
    private Activity mParentActivity;

    private VideoConnectionManager mVideoManager = null;

    private LimitedBuffer bmVector = new LimitedBuffer(2, 2);
    private Device mDevice;
    /**
     * An empty alias means no stream is active; startVideo compares the requested alias with it
     * and does nothing when they match.
     */
    private String mDeviceAlias = "";
    private VideoPlayerGLSurface mGLView;
    private View mProgressIndicator;
    private int mWindowHeight;
    private int mWindowWidth;
    /**
     * Set by the first H.264 key frame seen while recording; H.264 data is written to the recorder
     * only after that.
     */
    private boolean m_gotKeyFrameForRecording = false;
    /**
     * Frames received since the last stopVideo; zero marks the first frame, which triggers the
     * tutorial and the preview save.
     */
    private long mFrameCount = 0;
    /**
     * When false, openGlUpdate drops both live frames and the cached preview.
     */
    private boolean isSurfaceVisible;
    /**
     * A single runnable instance is posted to the UI thread for every rendered frame.
     */
    Runnable openGlTasksOnUiThread = () -> switchViewsVisibility();
    private LinearLayout mOfflineIconLayout;

    private String debugContent;

    /**
     * Lines currently in debugContent; updateDebugView lets it grow to 9 and then keeps it there.
     */
    private int debugLineCount = 0;
    private int lastFrameLength = 0;
    private boolean isAdvancedMode = false;
    private boolean gotFirstKeyFrame = false;
    /**
     * Stays -1 until videoConnTypeUpdated reports a type; logVideoStarted leaves session and
     * connection labels unset for any value it does not list.
     */
    private int videoConnType = -1;

    /**
     * Set when the connection task starts the video and reset to 0 once the start result is
     * logged; logVideoStarted computes a duration only while it is positive.
     */
    private long videoStartTime = 0;
    /**
     * Codec of the latest frame, written by initSnapShot; takeSnapShot proceeds only when it is
     * H.264.
     */
    private int mVideoType = Device.Codec.UNKNOWN.getValue();
    /**
     * Guards mLastYuvFrame between the frame callback that fills it and takeSnapShot that copies
     * it.
     */
    private static Object mSnapshotLock = new Object();
    private MediaScanner mMediaScanner = new MediaScanner();
    private VideoRecorder mVideoRecorder = null;
    private boolean mIsRecording = false;
    private byte[] mLastYuvFrame = null;
    /**
     * Times of the last accepted snapshot and record toggle, used to ignore repeated taps within 1
     * s and 2 s.
     */
    private long lastSnapShotTime = 0;
    private long lastRecordTime = 0;
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    /**
     * Seconds elapsed in the current recording, advanced by the record timer and reset when
     * recording starts.
     */
    private int mOneSecCount = 0;

    private Timer mRecordTimer = null;
    private RecordStatusListener mRecordStatusListener = null;
    /**
     * These handlers bind to the looper of the thread that first initializes the enum, which must
     * have one.
     */
    private Handler recHandler = new Handler();
    private Handler debugHandler = new Handler();
    private boolean fullscreen= false;
    /**
     * Toggles recording: stops an active recording, otherwise tries to start one and records the
     * outcome in mIsRecording, so a failed start leaves the flag false.
     */
    private Runnable recRun = () -> {
        if (mIsRecording)
            stopRecording();
        else {
            boolean ret = startRecording();
            mIsRecording = ret;
        }
    };
    private TextView mDebugView;
    /**
     * Reads lastFrameLength when it runs, not when it is posted, so a backlog of posts shows the
     * newest size.
     */
    private Runnable mDebugUpdate = () -> updateDebugView(lastFrameLength);

    /**
     * Audio choice per device id, written by updateDeviceAVState and by audio player events.
     */
    private Map<String, Integer> devicesAVState = new HashMap<>();
    /**
     * Created once, lazily; the runnable is replaced on every open, and startVideo removes a
     * still-pending one before scheduling a new stream.
     */
    private Handler videoManagerHandler;
    private Runnable videoManagerRunnable;

    /**
     * Received once startVideo has registered this instance with EventBus; moving to the
     * background ends the stream.
     */
    @Subscribe
    public void onEvent(AppInBackgroundEvent event){
        LogUtils.println(TAG,"AppInBackgroundEvent stopping video, logging off");
        stopVideo();
    }


    /**
     * Stores the audio state under the device currently in mDevice, so a later reconnect to that
     * device restarts audio to match.
     */
    @Subscribe
    public void onEvent(CCAudioPlayerEvent event){
        if(event.isReceivingAudio()){
            updateDeviceAVState(mDevice.getDeviceId(), TendVideoPlayerUtil.AV_BOTH);
        }
        else{
            updateDeviceAVState(mDevice.getDeviceId(), TendVideoPlayerUtil.AV_VIDEO_ONLY);
        }
    }

    public void updateDeviceAVState(String deviceId, int state){
        devicesAVState.put(deviceId,state);
    }

    /**
     * Returns the stored state, or AV_VIDEO_ONLY when the id is null or nothing has been stored
     * for that device.
     */
    public int getDeviceAVState(String deviceId){
        if(devicesAVState != null && deviceId != null){
            Integer avState = devicesAVState.get(deviceId);

            if(avState != null){
                return avState;
            }else{
                return AV_VIDEO_ONLY;
            }
        }
        return AV_VIDEO_ONLY;
    }

    /**
     * Activity-dependent values (context, advanced-mode flag, screen size) are refreshed only when
     * a different activity is passed in. The GL surface, progress view and offline icon are
     * adopted only on devices with OpenGL ES 2.0; otherwise the previous views are kept.
     */
    public void setVideoContainer(Activity activity, VideoPlayerGLSurface gLSurfaceView, View progressIndicator, LinearLayout offlineIconView ) {
        if(activity != null){
            if(!activity.equals(mParentActivity)){
                mParentActivity = activity;
                mContext = mParentActivity.getBaseContext();
                // Must follow the assignment of mContext, because isAdvancedMode reads the default
                // preferences through it.
                isAdvancedMode = isAdvancedMode();

                DisplayMetrics dm = new DisplayMetrics();
                mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                mWindowHeight = dm.heightPixels;
                mWindowWidth = dm.widthPixels;
            }

            ActivityManager activityManager =
                    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo =
                    activityManager.getDeviceConfigurationInfo();

            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0
            // or later; when false, imageUpdated skips all rendering, snapshot and raw recording
            // work.
            isES2Supported = configurationInfo.reqGlEsVersion >= 0x20000;

            if (isES2Supported) {
                mProgressIndicator = progressIndicator;
                mOfflineIconLayout = offlineIconView;

                // The outgoing surface is paused before the incoming one is resumed, so the old
                // renderer stops when a new view takes over.
                if (mGLView != null && mGLView.getGLRenderer() != null) {
                    mGLView.onPause();
                }
                mGLView = gLSurfaceView;
                if (mGLView != null && mGLView.getGLRenderer() != null) {
                    mGLView.onResume();
                }

            }
        }
    }

    public boolean isFullScreenMode(){
        return fullscreen;
    }

    public void setFullScreenMode(boolean enableFullscreen){
        fullscreen = enableFullscreen;
    }




    /**
     * Hook screen wake logic into the main thread. Every time startVideo is executed,
     * keep the screen on. Every time stopVideo is executed, allow the screen to turn off.
     */
    private void initScreenWakeLogic(final Activity activity, boolean isKeepScreenOn)
    {
        // Window flags are changed inside runOnUiThread, so the caller may be on any thread; a
        // null activity leaves the flags untouched.
        if(activity != null){
            if (isKeepScreenOn){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
            else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        }
    }


    /**
     * Returns true only when a new stream was scheduled, not when it is connected; the connection
     * opens later in openVideoConnectionManager. It returns false for a null, offline or sleeping
     * device, when the app is in the background, when that alias is already playing, or when the
     * alias lookup finds no device.
     */
    public boolean startVideo(Device device ) {
        boolean result = false;

        if (device == null || Utils.isDeviceOfflineOrSleeping(device)) {
            return result;
        }

        // The scanner reports back to this instance once a saved snapshot or recording has been
        // scanned.
        mMediaScanner.setMediaScanListener(this);

        if(device != null && ApplicationCallBackHandler.get().isForeground()){

            String deviceAlias = device.getDeviceAlias();
            // A different alias first goes through stopVideo, which clears the old stream,
            // recording and frame count before the new device is looked up.
            if (!mDeviceAlias.equals(deviceAlias)) {
                stopVideo();

                // The device is fetched again from DevicesManager by alias, so later code works on
                // the manager's instance rather than the argument.
                mDevice = getDevice(deviceAlias);


                if (mDevice != null) {
                    mDeviceAlias = mDevice.getDeviceAlias();
                    // Registered once and left registered after stopVideo, so background and audio
                    // events keep arriving between streams.
                    if(!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }

                    bmVector.eraseAll();

                    // Cancels a connection still waiting from an earlier start, so only the latest
                    // requested device gets connected.
                    if(videoManagerHandler != null && videoManagerRunnable != null)
                        videoManagerHandler.removeCallbacks(videoManagerRunnable);

                    openVideoConnectionManager(this);
                    initScreenWakeLogic(mParentActivity, true);
                    // Relies on setVideoContainer having set mParentActivity. The UI task shows
                    // the progress indicator, hides the surface for a device not reported online,
                    // and swaps the progress indicator for the offline icon when the device is
                    // offline or sleeping.
                    mParentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mProgressIndicator != null) {
                                mProgressIndicator.setVisibility(View.VISIBLE);
                                Log.d(TAG, "startVideo: Progress VISIBLE");
                            }
                            if(mGLView != null && !mDevice.getStatus().isOnline()){ //show offline icon
                                mGLView.setVisibility(View.INVISIBLE);
                            }
                            if (mOfflineIconLayout != null){
                                if (!Utils.isDeviceOfflineOrSleeping(mDevice)) {
                                    mOfflineIconLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    mOfflineIconLayout.setVisibility(View.VISIBLE);
                                    mProgressIndicator.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null or empty alias or when no DevicesManager instance exists.
     */
    private Device getDevice(String deviceAlias) {
        if (deviceAlias != null && !deviceAlias.isEmpty() && DevicesManager.getInstance() != null) {
            return DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        }
        return null;
    }

    /**
     * Builds the task that opens the stream and posts it with a delay. The task reads mDevice when
     * it runs, so a stopVideo during the delay leaves nothing to open.
     */
    private void openVideoConnectionManager(final ImageListener imageListener) {
        videoManagerRunnable = () -> {
            try {
                if (mDevice != null && !Utils.isDeviceOfflineOrSleeping(mDevice)) {

                    Log.d(TAG, "starting video for device alias " + mDevice.getDeviceAlias());

                    mVideoManager = new VideoConnectionManager();
                    mVideoManager.setVideoTimeout(0);
                    String deviceId = mDevice.getDeviceId();
                    MediaConnectionManager.MediaConnType connType = MediaConnectionManager.MediaConnType.AUTO;
                    // Only advanced mode consults the stored preference: 1 selects server relay, 2
                    // P2P over TCP, 3 RTP, and any other value keeps AUTO.
                    if (isAdvancedMode) {
                        int preferMediaConnType = PreferenceManager.getDefaultSharedPreferences(mContext)
                                .getInt("media_connection_type", 0);
                        switch (preferMediaConnType) {
                            case 1:
                                connType = MediaConnectionManager.MediaConnType.SERVER_RELAY;
                                break;
                            case 2:
                                connType = MediaConnectionManager.MediaConnType.P2P_TCP;
                                break;
                            case 3:
                                connType = MediaConnectionManager.MediaConnType.RTP;
                                break;
                            default:
                                break;
                        }
                    }

                    // Start of the interval that logVideoStarted reports as connection time.
                    videoStartTime = System.currentTimeMillis();
                    // Time to start the image!
                    mVideoManager.startVideo(mDevice, connType, this, imageListener);


                    // If audio is enabled, start the audio as well
                    if (getDeviceAVState(deviceId) == AV_BOTH) {
                        // Audio is started only for a device whose stored state is AV_BOTH, using
                        // the same connection type as the video.
                        AppAudioPlayer.SHARED_INSTANCE.startAudio(mDevice.getDeviceAlias(), connType);
                    }
                }
            } catch (Exception ee) {
                // Any failure while opening is only logged; no retry is scheduled, so the stream
                // stays down until startVideo is called again.
                ee.printStackTrace();

                Log.e(TAG, "Error, an Exception occurred ==> startVideo: " + ee.getMessage());

                ee.printStackTrace();
            }
        };

        // Created on the first open only; the thread without a looper falls back to the main
        // looper so postDelayed can run.
        if(videoManagerHandler == null) {
            if (Looper.myLooper() == null) {
                videoManagerHandler = new Handler(Looper.getMainLooper());
            } else {
                videoManagerHandler = new Handler();
            }
        }

        // The connection opens 700 ms later, on the looper of the thread that first created
        // videoManagerHandler, or on the main looper if that thread had none.
        videoManagerHandler.postDelayed(videoManagerRunnable, 700);

    }

    /**
     * Stops audio, clears the keep-screen-on flag, closes the connection, clears the current
     * device and stops any recording. The connection and recording steps are skipped when they are
     * not active.
     */
    public void stopVideo() {
        AppAudioPlayer.SHARED_INSTANCE.stopAudio();

        initScreenWakeLogic(mParentActivity, false);
        if (mVideoManager != null) {
            mVideoManager.stopVideo();
            mVideoManager = null;
        }
        // Clearing the alias lets the next startVideo for any device, including the same one,
        // proceed.
        mDeviceAlias = "";
        mDevice = null;

        if(isRecording())
            stopRecording();

        // Resetting the count makes the next stream repeat the first-frame work and keep the
        // progress indicator up for its first frames.
        mFrameCount = 0;
        gotFirstKeyFrame = false;
    }


    /**
     * AV state of the streaming device, or AV_VIDEO_ONLY when no device is active.
     */
    public int getAV_STATE(){
        if(mDevice == null)
            return AV_VIDEO_ONLY;

        return getDeviceAVState(mDevice.getDeviceId());
    }

    public int getAV_STATE(Device device){
        if(device == null)
            return AV_VIDEO_ONLY;

        return getDeviceAVState(device.getDeviceId());
    }

    public Device getDevice(){
        return mDevice;
    }

    public int getHeight(){
        return mWindowHeight;
    }

    public int getWidth(){
        return mWindowWidth;
    }

    public Activity getParentActivity(){
        return mParentActivity;
    }



    /**
     * On a successful logout for the normal reason, re-saves the account under the current
     * username with an empty second value, then posts OnLogOutFinishedEvent for every reason; both
     * failure callbacks do nothing.
     */
    public AuthenticationManager.OnLogoutFinishedListener getLogoutFinishedListener = new AuthenticationManager.OnLogoutFinishedListener() {

        @Override
        public void onLogoutSucceeded(AuthenticationManager.LogoutReason logoutReason) {
            LogUtils.println(TAG, "LogoutSuceeded");

            String username = RenrizaAccountManager.getInstance().getUsername();
            if (logoutReason == AuthenticationManager.LogoutReason.NORMAL) {
                RenrizaAccountManager.getInstance().saveAccount(username, "");
            }

            EventBus.getDefault().post(new OnLogOutFinishedEvent(logoutReason));
        }

        @Override
        public void onLogoutFailed(AuthenticationManager.LogoutFailureReason logoutFailureReason) {
        }

        @Override
        public void onLogoutFailed() {
        }
    };


    /**
     * Set by the view owner; openGlUpdate draws only while it is true.
     */
    public void setSurfaceVisibleState(boolean value) {
        isSurfaceVisible = value;
    }


    ////////////////////////////////////////////////////////////////////////
    // Implementation of general video requests.
    ////////////////////////////////////////////////////////////////////////

    private void openGlUpdate(byte[] yuv, int width, int height, int yuvSize) {
        if (isSurfaceVisible) {
            if (mGLView != null) {
                if (mGLView.getGLRenderer() != null) {
                    mGLView.getGLRenderer().setYuvData(yuv, yuvSize, width, height);
                    mGLView.requestRender();
                }
            } else {
                LogUtils.println(TAG, " mGLView is null");
            }

            if(mParentActivity != null) {
                mParentActivity.runOnUiThread(openGlTasksOnUiThread);
            }
        }
    }

    /**
     * Runs on the UI thread after each drawn frame and does nothing until more than
     * SKIP_FRAMES_COUNT frames have arrived. A firmware upgrade shows its own icon and hides the
     * surface; otherwise the offline icon follows the device's offline or sleeping state. The
     * surface is made visible again only when it is invisible, the device is online and no upgrade
     * is running.
     */
    public void switchViewsVisibility(){
            if (mFrameCount > SKIP_FRAMES_COUNT) {
                if (mProgressIndicator != null) {
                    if (mProgressIndicator.getVisibility() == View.VISIBLE) {
                        mProgressIndicator.setVisibility(View.INVISIBLE);
                        Log.d(TAG, "Paso INV!!!");
                    }
                }
                if (mOfflineIconLayout != null){
                    TextView offlineIcon = (TextView) mOfflineIconLayout.findViewById(R.id.offline_icon_view);
                    View offlineStatus = mOfflineIconLayout.findViewById(R.id.offline_icon_desc);
                    // The offline description is always hidden once frames are flowing, whichever
                    // icon is shown.
                    offlineStatus.setVisibility(View.GONE);
                    if(FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(mDevice)){
                        mOfflineIconLayout.setVisibility(View.VISIBLE);
                        offlineIcon.setText(mContext.getString(R.string.icon_agitated_circle));

                        mGLView.setVisibility(View.INVISIBLE);
                    }
                    else{
                        if (!Utils.isDeviceOfflineOrSleeping(mDevice)) {
                            mOfflineIconLayout.setVisibility(View.INVISIBLE);
                        } else {
                            mOfflineIconLayout.setVisibility(View.VISIBLE);
                            offlineIcon.setText(mContext.getString(R.string.icon_offline));
                        }
                    }
                }
                if (mGLView != null && !FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(mDevice)) {
                    if (mGLView.getVisibility() == View.INVISIBLE && mDevice!=null && mDevice.getStatus()!=null && mDevice.getStatus().isOnline()) {
                        mGLView.setVisibility(View.VISIBLE);
                        Log.d(TAG, "switchViewsVisibility: VideoGLSurface VISIBLE");
                    }
                }
            }
    }

    ////////////////////////////////////////////////////////////////////////
    // Video callbacks
    ////////////////////////////////////////////////////////////////////////


    @Override
    public void hasMicEnabled(String deviceAlias, boolean enabled) {

    }

    @Override
    public void timeout() {
    }

    /**
     * Restarts the stream while the app is in the foreground. The device is saved first because
     * stopVideo clears mDevice, and the cleared alias lets startVideo reconnect to the same
     * device.
     */
    @Override
    public void notReceivingForTooLong(long timeNotReceivnigVideoInterval) {
        if (ApplicationCallBackHandler.get().isForeground()) {
            Device device = mDevice;

            stopVideo();
            startVideo(device);
        }
    }

    /**
     * Called by the SDK for each decoded frame; frames arriving with no current device are
     * ignored. The first frame shows the tutorial and saves a preview; later frames are drawn,
     * copied for snapshots and fed to the raw recorder.
     */
    @Override
    public void imageUpdated(final int[] bgra, final int bgraSize, final byte[] yuv,final int yuvSize, boolean isKeyFrame, final int width, final int height, final int type, final int mediaFormat, final int rawBufferSize) {

        if (mDevice != null) {
            if (mFrameCount == 0) {

                // Show tutorial on the first frame.
                if (Utils.isActivityAlive(mParentActivity) && mParentActivity instanceof MainActivity) {
                    MainActivity mainActivity = ((MainActivity) mParentActivity);
                    mainActivity.showTutorialPage();
                }

                // Save preview snapshot.
                saveImageToInternalStorage("preview_" + mDevice.getDeviceId(), yuv, width, height);
            }

            if (isES2Supported) {
                // A frame without YUV data returns before mFrameCount++, so it counts neither
                // toward SKIP_FRAMES_COUNT nor as the first frame.
                if (yuv == null )
                    return;

                openGlUpdate(yuv, width,  height,  yuvSize);
                initSnapShot(yuv, yuvSize, type, mediaFormat);

                initRecordVideo(bgra, bgraSize,yuv, yuvSize, type, mediaFormat, width, height);
            }
            mFrameCount++;

            // In advanced mode the raw frame size is kept and a debug update is posted for every
            // frame.
            if (isAdvancedMode) {
                lastFrameLength = rawBufferSize;
                debugHandler.post(mDebugUpdate);
            }
        }
    }

    /**
     * Builds one analytics event for the start attempt. Defaults stay in place wherever the device
     * lacks hardware, status, network or ownership data. With no current device, the return inside
     * the try leaves before anything is logged.
     */
    private void logVideoStarted(boolean success) {
        JSONObject obj = new JSONObject();
        try {
            if(mDevice == null){
                return;
            }

            String deviceModel = Keys.amplitudeDefaultText;
            String deviceName = mDevice.getDeviceAlias();
            String wifiStrength = Keys.amplitudeDefaultText;
            String cameraOwner = Keys.amplitudeCameraOwnerSelf;
            boolean available = false;

            if(mDevice.getHardware() != null) {
                deviceModel = mDevice.getHardware().getModel();
            }

            if(mDevice.getStatus() != null) {
                available = mDevice.getStatus().isOnline();
            }

            if(mDevice.getNetwork() != null &&
                    mDevice.getNetwork().getEthernet() != null &&
                    mDevice.getNetwork().getEthernet().getStrength() != null){
                // Strength is sent as text, for example 72 becomes "72".
                wifiStrength = "" + mDevice.getNetwork().getEthernet().getStrength();
            }

            // A device the user does not own is tagged as a friend's, and the label is replaced by
            // the owner's username when ownership data exists.
            if(!mDevice.isMyDevice()){
                cameraOwner = Keys.amplitudeCameraOwnerFriend;
                if(mDevice.getDeviceOwnership() != null){
                    cameraOwner = mDevice.getDeviceOwnership().getOwnerUsername();
                }
            }

            String sessionType = null;
            String connectionType = null;
            // Codes come from videoConnTypeUpdated; an unlisted code leaves both labels null, and
            // putOpt skips null values, so those keys are missing from the event.
            switch(videoConnType){
                case 0:
                    sessionType = Keys.amplitudeMediaSessionTypeServer;
                    connectionType = Keys.amplitudeMediaConnectionTypeTCP;
                    break;
                case 2:
                    sessionType = Keys.amplitudeMediaSessionTypeP2P;
                    connectionType = Keys.amplitudeMediaConnectionTypeTCP;
                    break;
                case 8:
                case 9:
                    sessionType = Keys.amplitudeMediaSessionTypeP2P;
                    connectionType = Keys.amplitudeMediaConnectionTypeRTP;
                    break;
            }

            String connectionResult = Keys.amplitudeResultFailed;
            if(success){
                connectionResult = Keys.amplitudeResultSuccess;
            }

            String duration = Keys.amplitudeDefaultText;
            if(videoStartTime > 0){
                // Duration in seconds as text: a start 2500 ms ago gives "2.5". Because the start
                // callbacks reset videoStartTime to 0, a second report gets the default text.
                duration = "" + (float) (System.currentTimeMillis() - videoStartTime) / 1000;
            }


            obj.putOpt(Keys.amplitudeCameraNameKey, deviceName);
            obj.putOpt(Keys.amplitudeMediaTypeKey, Keys.amplitudeMediaVideo);
            obj.putOpt(Keys.amplitudeMediaConnectionSessionTypeKey, sessionType);
            obj.putOpt(Keys.amplitudeMediaConnectionTypeKey, connectionType);
            obj.putOpt(Keys.amplitudeMediaConnectionViewKey, Keys.amplitudeMediaConnectionFromStartVideo);
            obj.putOpt(Keys.amplitudeMediaConnectionStausKey, connectionResult);
            obj.putOpt(Keys.amplitudeMediaConnectionTime, duration);
            obj.putOpt(Keys.amplitudeCameraModelKey, deviceModel);
            obj.putOpt(Keys.amplitudeCameraOnlineKey, available);
            obj.putOpt(Keys.amplitudeCameraWifiPercentKey, wifiStrength);
            obj.putOpt(Keys.amplitudeCameraOwnerKey, cameraOwner);

        } catch (JSONException ze) {
            ze.printStackTrace();
        }

        Amplitude.getInstance().logEvent(Keys.amplitudeMediaConnection, obj);

        LogUtils.println("----- logVideoStarted");
    }

    /*-- setting Snapshot mode frame data and get snapshot type if received a type --*/
    public void initSnapShot(byte[] yuv, int yuvSize, int type, int mediaFormat) {
        if(mVideoType != mediaFormat){
            mVideoType = mediaFormat;
        }
        if (type == BUFFER_YUV420P) {
            synchronized (mSnapshotLock) {
                if (mLastYuvFrame == null || mLastYuvFrame.length != yuvSize) {
                    mLastYuvFrame = new byte[yuvSize];
                }

                System.arraycopy(yuv, 0, mLastYuvFrame, 0, yuvSize);
            }
        }
    }
    /* Recording mode frame data handling */
    public void initRecordVideo(int[] bgra, int bgraSize,byte[] yuv, int yuvSize, int type, int mediaFormat, int width, int height){
        if (type == BUFFER_ARGB32) {
            if(mIsRecording) {
                mVideoRecorder.recordVideo(false, bgra, bgraSize, null, 0, width, height);
            }
        } else if (type == BUFFER_YUV420P) {
            if (mIsRecording && mediaFormat != Device.Codec.H264.getValue()) {
                mVideoRecorder.recordVideo(true, null, 0, yuv, yuvSize, width, height);
            }
        }

    }


    @Override
    public void videoSizeUpdated(int width, int height) {
        Log.d(TAG, "videoSizeUpdated: "+width + "x" + height);
        // takeSnapShot uses these dimensions to size its ARGB conversion of the saved YUV frame.
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void vbrQualityUpdated(int quality) {

    }

    @Override
    public void vbrFPSUpdated(double fpsOut) {

    }

    @Override
    public void vbrRealFPSChanged(double fpsIn, double fpsOut) {

    }

    @Override
    public void videoConnTypeUpdated(int newConnType) {
        LogUtils.println("----- videoConnTypeUpdated: new connection type is " + newConnType);

        // Read by logVideoStarted to label the session and connection type.
        videoConnType =  newConnType;
    }

    @Override
    public void encodedVideoDataUpdated(VideoFrameData frame) {
        // H.264 recording starts at a key frame, so the file begins with a decodable frame. Once a
        // key frame has been seen during a recording the flag stays set until the next recording
        // starts.
        if(frame.getVideoFormat() == Device.Codec.H264.getValue()){
            if(m_gotKeyFrameForRecording == false){
                if(mIsRecording && frame.isKeyFrame()){
                    m_gotKeyFrameForRecording = true;
                }
            }
            if(mIsRecording && m_gotKeyFrameForRecording){
                // The whole encoded frame is written, from offset 0 through its reported size.
                mVideoRecorder.recordH264Video(frame.getVideoFrameData(), 0,frame.getDataSize());
            }

        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Implementation of general utility for taking and storing snapshots.
    ////////////////////////////////////////////////////////////////////////
    public void takeSnapShot(){


        try{
            long currentTime = System.currentTimeMillis();
            // For example, a call 800 ms after an accepted one is ignored, and one 1200 ms after
            // proceeds.
            if (lastSnapShotTime == 0 || (currentTime - lastSnapShotTime) > 1000) {
                lastSnapShotTime = System.currentTimeMillis();
                // The flash runs before the codec check, so it appears even when no image is
                // saved; it needs mGLView to be set.
                emulateScreenCaptureEffect(mGLView);
                if (mVideoType == Device.Codec.H264.getValue() && isES2Supported) {
                    byte[] lastYuvFrame = null;
                    synchronized (mSnapshotLock) {
                        if (mLastYuvFrame != null){
                            lastYuvFrame = new byte[mLastYuvFrame.length];
                            System.arraycopy(mLastYuvFrame, 0, lastYuvFrame, 0, mLastYuvFrame.length);
                        }
                    }
                    if (lastYuvFrame != null) {
                        // One int per pixel: a 640x480 video needs 307200 ints.
                        int size = mVideoWidth * mVideoHeight;
                        int[] argb32 = new int[size];
                        MediaWrapper.Yuv420PToArgb(mVideoWidth, mVideoHeight, lastYuvFrame, lastYuvFrame.length, argb32);
                        Bitmap bm = Bitmap.createBitmap(argb32, mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);

                        takeSnapShot(bm);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When external storage is mounted, writes a JPEG at full quality into a fixed app folder
     * under the storage root and asks the scanner to index it. Otherwise it inserts a MediaStore
     * image row named after the device and writes the JPEG through its URI.
     */
    private void takeSnapShot(Bitmap bitmap){
        OutputStream outStream = null;
        String state = android.os.Environment.getExternalStorageState();
        String appName = "CamVault";

        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            String sdroot = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = sdroot + "/" + appName;
            File dir = new File(path);
            if (dir.exists() || dir.mkdirs()) {
                // Create a date string for the file name
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                String dstr = sdf.format(new Date());
                String filename = path + "/" + dstr + ".jpg";
                // Avoids overwriting a snapshot from the same second: if the stamped name exists,
                // it tries a -1 suffix, then -2, and so on.
                for (int n = 1; new File(filename).exists(); n++) {
                    filename = path + "/" + dstr + "-" + n + ".jpg";
                }
                try {
                    outStream = new FileOutputStream(filename);
                } catch (FileNotFoundException e) {
                    LogUtils.println(
                            "Exception while writing image");
                    e.printStackTrace();
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                try {
                    if (outStream != null) {
                        outStream.close();
                    }

                    // The scan result comes back through scanCompleted, which does nothing.
                    mMediaScanner.scanMediaByName(filename, R.string.snapshot_save);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            int UNIQUE_BUCKET_ID = 111;
            // The display name comes from the device looked up by the current alias.
            Device device = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);
            String disp = device.getSettings().getDisplayName();
            // Initial capacity of 7 matches the seven columns put below.
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, disp);
            values.put(MediaStore.Images.ImageColumns.TITLE, disp);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, appName + disp);
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, appName + " snapshot");
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, UNIQUE_BUCKET_ID);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    outStream = mContext.getContentResolver().openOutputStream(uri);
                    if (outStream != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.close();
                    }
                } catch (FileNotFoundException e) {
                    LogUtils.println("Exception while writing image");
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Writes an app-private file holding width and height as 4-byte big-endian ints followed by
     * the raw frame bytes, replacing any earlier file of that name. For example, width 640 is
     * written as 00 00 02 80. Any exception is only printed.
     */
    private void saveImageToInternalStorage(String fileName, byte[] image, int width, int height){
        try {
            FileOutputStream outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

            byte[] widthArray = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(width).array();
            byte[] heightArray = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(height).array();

            outputStream.write(widthArray);
            outputStream.write(heightArray);
            outputStream.write(image);
            outputStream.close();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file, or null for a null name, a file not in fileList, or any read error.
     * Checking fileList first means a missing preview returns null without opening anything.
     */
    private byte[] readImageFromInternalStorage(String fileName) {
        byte[] bytes = null;

        if (fileName == null)
            return null;

        try {
            boolean filePresent = false;
            String[] files = mContext.fileList();
            for (String file: files) {
                if (fileName.equals(file)) {
                    filePresent = true;
                }
            }

            if (!filePresent)
                return null;

            FileInputStream inputStream = mContext.openFileInput(fileName);
            try {
                FileChannel inChannel = inputStream.getChannel();
                // The array is sized from the channel, and the content is read in a single read
                // call into it.
                bytes = new byte[(int)inChannel.size()];
                inputStream.read(bytes);
            } finally {
                inputStream.close();
            }

        } catch (Exception e){
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    /**
     * Draws the cached first frame of a device before its stream starts, and only while the
     * surface is visible. The file must hold more than the 8-byte header; a 640x480 YUV420P
     * preview, for example, is 8 + 460800 bytes.
     */
    public void showPreviewImage (String deviceId){

        try {
            byte[] buffer = readImageFromInternalStorage("preview_" + deviceId);

            if (buffer != null && buffer.length > 2*Integer.BYTES) {
                int width = ByteBuffer.wrap(buffer, 0, Integer.BYTES).getInt();
                int height = ByteBuffer.wrap(buffer, Integer.BYTES, Integer.BYTES).getInt();
                byte[] previewImage = Arrays.copyOfRange(buffer, 2*Integer.BYTES, buffer.length);

                openGlUpdate(previewImage, width, height, previewImage.length);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Implementation of the callback for MediaScanListener
    @Override
    public void scanCompleted(String fileName, int num) {}


    /**
     * Hides the surface and shows it again 50 ms later. The Handler binds to the calling thread's
     * looper, so this must be called from a looper thread, normally the UI thread that owns the
     * view.
     */
    public void emulateScreenCaptureEffect(final VideoPlayerGLSurface videoPlayerGLSurface) {
        videoPlayerGLSurface.setVisibility(View.INVISIBLE);

        final Handler handler = new Handler();
        final Runnable run = () -> videoPlayerGLSurface.setVisibility(View.VISIBLE);
        handler.postDelayed(run, 50);
    }


    ////////////////////////////////////////////////////////////////////////
    // Implementation of record video and its utility
    ////////////////////////////////////////////////////////////////////////
    /**
     * Start recording.
     */
    public void startRecording(RecordStatusListener recordStatusListener) {

        mRecordStatusListener = recordStatusListener;

        try {
            Long currentTime = System.currentTimeMillis();
            if (lastRecordTime == 0 || (currentTime - lastRecordTime) > 2000) {
                lastRecordTime = currentTime;
                recHandler.post(recRun);
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

   /**
    * Creates a recorder sized to the current stream of the device and starts it with that stream's
    * codec. It returns false without recording when there is no device, no manager registered for
    * its id, or the recorder refuses to start; the seconds timer starts only on success.
    */
   private boolean startRecording() {
       boolean result = true;
        try {
            if (mDevice == null)
                return false;

            // Reset before the recorder starts, so H.264 data is not written until a fresh key
            // frame arrives.
            m_gotKeyFrameForRecording = false;

            VideoConnectionManager videoMgr =  VideoConnectionManager.getVideoManagerByDeviceId(mDevice.getDeviceId());
            if (videoMgr == null) {
                return false;
            }

            mVideoRecorder = new VideoRecorder(this, false, false, videoMgr.getCurrentVideoWidth() ,  videoMgr.getCurrentVideoHeight());

            if (!mVideoRecorder.startRecording("CamVault", videoMgr.getCurrentVideoCodec())) {
                LogUtils.println(TAG, "mVideoRecorder.startRecording failed");
                return false;
            }

            mOneSecCount = 0;
            startRecordTimer();

        } catch (Exception ee) {
            result = false;
            ee.printStackTrace();
        }

        return result;
    }

    /**
     * The flag is cleared first so frame callbacks stop feeding the recorder before it is stopped.
     * The listener is notified once and then dropped. This runs from the toggle task, from
     * stopVideo and from the timer thread on timeout.
     */
    public void stopRecording() {
        mIsRecording = false;
        mVideoRecorder.stopRecording();
        stopRecordTimer();
        if (mRecordStatusListener != null) {
            mRecordStatusListener.onRecordStopped();
            mRecordStatusListener = null;
        }
    }

    /**
     * Replaces any running timer with one that ticks every second, starting one second in, on the
     * Timer's own thread. Each tick sends the elapsed time as m:ss; for example, 65 ticks give
     * "1:05".
     */
    private void startRecordTimer() {
        stopRecordTimer();

        // 1. Update timer.
        // 2. Detect limit for 2 min.
        TimerTask recordTask = new TimerTask() {
            @Override
            public void run() {
                if (mIsRecording) {
                    mOneSecCount++;
                    int min = (mOneSecCount / 60);
                    int sec = (mOneSecCount % 60);
                    String minFormat = min + ":";
                    if (sec < 10)
                        minFormat += "0" + sec;
                    else
                        minFormat += sec;

                    if (mRecordStatusListener != null)
                        mRecordStatusListener.onRecordTimerText(minFormat);

                    // 120 ticks is two minutes; the listener hears of the timeout before
                    // stopRecording notifies it and drops it.
                    if (mOneSecCount == 120) {
                        if (mRecordStatusListener != null)
                            mRecordStatusListener.onRecordTimeout();
                        stopRecording();
                    }
                }
            }
        };
        mRecordTimer = new Timer();
        mRecordTimer.scheduleAtFixedRate(recordTask, 1000, 1000);
    }

    private void stopRecordTimer() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
    }

    public VideoRecorder getVideoRecorder(){
        return mVideoRecorder;
    }

    public boolean isRecording(){
        return mIsRecording;
    }

    /**
     * Replaces the listener stored by startRecording, so stop and timer updates go to the new one.
     */
    public void setRecordStatusListener(RecordStatusListener mRecordStatusListener) {
        this.mRecordStatusListener = mRecordStatusListener;
    }



    // Implementation of RecordingListener
    @Override
    public void scanMedia(String path) {
        LogUtils.println(TAG, "Scan file => " + path);
        mMediaScanner.scanMediaByName(path, R.string.record_save);
    }

    ///////////////////////////////////////////////////////////////////////
    /////////////////////// Debug methods /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    public void setDebugView(TextView view) {
        // The view is kept only if advanced mode was on when setVideoContainer last took a new
        // activity.
        if (isAdvancedMode) {
            mDebugView = view;
        }
    }

    private boolean isAdvancedMode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPref.getBoolean("advanced_mode", false);
    }

    /**
     * Keeps a time-stamped list of frame sizes with the newest line on top. It grows to 9 lines;
     * after that each new line is prepended and the oldest is removed, so the count stays at 9.
     */
    private void updateDebugView(int length) {
        if (mParentActivity != null && mDebugView != null) {
            SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Date currentTime = new Date();
            String currentTimeString = sdFormat.format(currentTime);
            String frameInfo = currentTimeString + "; Size=" + length + "\n";
            if (StringUtils.isEmpty(debugContent) || debugLineCount < 9) {

                if (StringUtils.isEmpty(debugContent)) {
                    debugLineCount = 0;
                    debugContent = "";
                }
                debugContent = frameInfo + debugContent;
                debugLineCount++;
            } else {
                try {
                    StringBuilder sb = new StringBuilder(debugContent);
                    // Searching from length - 2 skips the final newline and finds the one before
                    // the last line: for "a\nb\n" it finds index 1 and deletion leaves "a\n".
                    int end = sb.lastIndexOf("\n", sb.length() - 2);
                    sb.delete(end + 1, sb.length());
                    sb.insert(0, frameInfo);
                    debugContent = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The text is set on the UI thread because this runs on the debug handler's thread.
            mParentActivity.runOnUiThread(() -> mDebugView.setText(debugContent));
        }
    }

    /**
     * Logs a successful start, then zeroes videoStartTime so a later report cannot reuse this
     * start time.
     */
    @Override
    public void onVideoStartSucceeded() {
        LogUtils.println("----- onVideoStartSucceeded");

        logVideoStarted(true);

        videoStartTime = 0;
    }

    @Override
    public void onVideoStartFailed() {
        LogUtils.println("----- onVideoStartFailed");

        logVideoStarted(false);

        videoStartTime = 0;
    }
}
