/*
 * Plays live audio from one camera through a single shared player and sends an analytics event the
 * first time audio data arrives. startAudio looks up the device by alias, registers this instance
 * on the default EventBus and opens an AudioConnectionManager, which calls back into audioUpdated
 * with samples and into audioConnTypeUpdated with the connection type. audioUpdated creates an
 * AudioPlayer that matches the incoming sample-rate flag, copies raw bytes to the video recorder
 * while recording, and writes to the speaker only while talkback is off. stopAudio ends the
 * session and also runs when the app moves to the background.
 */
package com.elmevel.tendsecure.util;

import android.os.Handler;
import android.os.Looper;

import com.amplitude.api.Amplitude;
import com.renriza.im.MediaConnectionManager;
import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.AudioListener;
import com.renriza.mobilesdk.AudioPlayer;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.VideoRecorder;
import com.elmevel.tendsecure.events.AppInBackgroundEvent;
import com.elmevel.tendsecure.events.cam_controls.CCTalkBackEvent;
import com.elmevel.tendsecure.util.amplitude.Keys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public enum AppAudioPlayer implements AudioListener {
    /**
     * The single enum constant makes every field below shared by all callers of startAudio and
     * stopAudio.
     */
    SHARED_INSTANCE;

    private static final String TAG = AppAudioPlayer.class.getSimpleName();

    /**
     * Acts as the open-session marker for stopAudio: it is assigned in startAudio before the SDK
     * call, so it stays set even if that call throws, and it is cleared only in stopAudio.
     */
    private AudioConnectionManager mAudioConnectionManager= null;
    private Device mDevice;
    private Handler handlerUpdateTalkbackFlag = null;
    /**
     * While true, incoming audio still goes to the recorder but not to the speaker; it is set at
     * once when talkback starts and cleared 500 ms after talkback ends.
     */
    private boolean isTalkBackRecord;
    private AudioPlayer mAudioPlayer;
    /**
     * Set by the first audioUpdated call and not reset by stopAudio, so logAudioStarted runs once
     * for the lifetime of this instance.
     */
    private boolean gotAudioData = false;
    /**
     * Static so that isPlayingAudio can be read without the instance; it is true after a
     * startAudio call that did not throw, until stopAudio.
     */
    private static boolean isAudioOn = false;
    /**
     * Holds -1 until the SDK reports a type through audioConnTypeUpdated; logAudioStarted maps
     * only 0, 2, 8 and 9.
     */
    private int audioConnType = -1;

    public static boolean isPlayingAudio() {
        return isAudioOn;
    }

    @Subscribe
    public void onEvent(AppInBackgroundEvent event) {
        // This event arrives only after startAudio has registered this instance.
        stopAudio();
    }

    @Subscribe
    public void onEvent(CCTalkBackEvent event) {
        boolean isTalkback = event.isTalkback();
        if (isTalkback) {
            // Starting talkback mutes playback immediately, with no delay.
            isTalkBackRecord = true;
        } else {
            if (handlerUpdateTalkbackFlag == null) {
                // A Handler needs a looper, so use the main looper
                // if this thread doesn't have its own message queue yet.
                // The main thread (UI thread) already has a looper.
                if (Looper.myLooper() == null) {
                    handlerUpdateTalkbackFlag = new Handler(Looper.getMainLooper());
                } else {
                    handlerUpdateTalkbackFlag = new Handler();
                }
            }

            // Playback stays muted for 500 ms after talkback ends. The handler is bound to the
            // looper of the thread that first reached this point, or to the main looper if that
            // thread had none.
            handlerUpdateTalkbackFlag.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTalkBackRecord = false;
                }
            }, 500);
        }
    }

    public void startAudio(String deviceAlias) {
        // Uses the AUTO connection type when the caller gives none.
        startAudio(deviceAlias, MediaConnectionManager.MediaConnType.AUTO);
    }

    public void startAudio(String deviceAlias, MediaConnectionManager.MediaConnType mediaConnType) {
        // Subscribe to EventBus events
        if(!EventBus.getDefault().isRegistered(this)) {
            // The check stops repeated startAudio calls from registering twice, which EventBus
            // would reject.
            EventBus.getDefault().register(this);
        }

        mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        try {
            mAudioConnectionManager = new AudioConnectionManager();
            mAudioConnectionManager.startAudio(mDevice, mediaConnType, null, this);
            // Set only when the SDK call returns normally; on an exception, isAudioOn keeps its
            // old value and the error is only printed.
            isAudioOn = true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void stopAudio() {
        // Without an open session this does nothing, so repeated calls are harmless.
        if (mAudioConnectionManager != null) {
            mAudioConnectionManager.stopAudio();
            mAudioConnectionManager = null;
            mDevice = null;
            isAudioOn = false;
            // Clears the mute so the next session starts audible even if the 500 ms reset had not
            // yet run.
            isTalkBackRecord = false;
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
            mAudioPlayer = null;
        }
    }


    /**
     * Builds the media-connection event from the device's hardware, status, network and ownership,
     * keeping the default text wherever a sub-object is null; returns without logging when mDevice
     * is null.
     */
    private void logAudioStarted() {
        JSONObject obj = new JSONObject();
        try {
            if (mDevice == null) {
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

            if (mDevice.getNetwork() != null && mDevice.getNetwork().getEthernet() != null
                    && mDevice.getNetwork().getEthernet().getStrength() != null) {
                wifiStrength = mDevice.getNetwork().getEthernet().getStrength() + "";
            }
            // Own devices report the self label; any other device reports the friend label,
            // replaced by the owner's username when ownership data exists.
            if(!mDevice.isMyDevice()) {
                cameraOwner = Keys.amplitudeCameraOwnerFriend;
                if(mDevice.getDeviceOwnership() != null) {
                    cameraOwner = mDevice.getDeviceOwnership().getOwnerUsername();
                }
            }
            String sessionType = null, connectionType = null;

            // Example: type 9 gives P2P with RTP and type 0 gives server with TCP; any other
            // value, including the initial -1, leaves both null, and putOpt then skips those keys.
            switch (audioConnType) {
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

            obj.putOpt(Keys.amplitudeCameraNameKey, deviceName);
            obj.putOpt(Keys.amplitudeMediaTypeKey, Keys.amplitudeMediaAudio);
            obj.putOpt(Keys.amplitudeMediaConnectionSessionTypeKey, sessionType);
            obj.putOpt(Keys.amplitudeMediaConnectionTypeKey, connectionType);
            obj.putOpt(Keys.amplitudeMediaConnectionStausKey, Keys.amplitudeResultSuccess);
            obj.putOpt(Keys.amplitudeCameraModelKey, deviceModel);
            obj.putOpt(Keys.amplitudeCameraOnlineKey, available);
            obj.putOpt(Keys.amplitudeCameraWifiPercentKey, wifiStrength);
            obj.putOpt(Keys.amplitudeCameraOwnerKey, cameraOwner);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSONException, so a partly filled object can still be logged.
        Amplitude.getInstance().logEvent(Keys.amplitudeMediaConnection, obj);
        LogUtils.println("----- logVideoStarted");
    }

    @Override
    public void audioUpdated(short[] sbuffer, byte[] bbuffer, int len, boolean is8K) {
        if (isAudioOn) {
            try {
                //Let's log that the audio session has started
                if(!gotAudioData) {
                    // The flag is set before logging so that a second buffer cannot log again.
                    gotAudioData = true;
                    logAudioStarted();
                }

                // Rebuilds the player when there is none or when the rate flag changes; for
                // example, 8K data followed by non-8K data stops the old player and creates a new
                // one.
                if (mAudioPlayer == null || (mAudioPlayer.is8K() != is8K)) {
                    if (mAudioPlayer != null) {
                        mAudioPlayer.stop();
                    }
                    mAudioPlayer = null;
                    mAudioPlayer = new AudioPlayer(is8K);
                }
                // The recorder receives the raw bytes even during talkback, because this check
                // comes before the mute check.
                if (TendVideoPlayerUtil.SHARED_INSTANCE.isRecording()) {
                    VideoRecorder mVideoRecorder = TendVideoPlayerUtil.SHARED_INSTANCE.getVideoRecorder();
                    if (mVideoRecorder != null) {
                        mVideoRecorder.recordAudio(bbuffer, 0, len);
                    }
                }
                if (!isTalkBackRecord) {
                    mAudioPlayer.write(sbuffer, bbuffer, len);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public void audioConnTypeUpdated(int connType) {
        // Only the type known when the first audio data arrives is reported, since logAudioStarted
        // runs just once.
        audioConnType = connType;
        LogUtils.println(TAG, "Audio Connection type Changed");
    }
}
