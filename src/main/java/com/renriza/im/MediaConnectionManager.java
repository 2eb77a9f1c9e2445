/*
 * Runs the transport fallback for one stream as a main-thread state machine whose token is
 * m_attemptType. setupMediaConnection picks the first transport; startAttempt arms the response
 * timer and either queues a relay join on the shared ordering thread or starts the native P2P/RTP
 * wrapper once the peer endpoint is known. Relay, native and timer callbacks come from other
 * threads and are posted to the main handler, where any result whose type no longer matches
 * m_attemptType is dropped. A failure tears the transports down and moves to nextAttempt, while
 * every data packet refreshes m_lastDataMillis for the watchdog.
 */
package com.renriza.im;

import android.os.Handler;
import android.os.Looper;

import com.renriza.mobilesdk.ActivityLogHelper;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.CamCapabilities;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.VideoConnectionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Opens and watches the media connection of one live video or audio stream.
 *
 * AUTO tries P2P_TCP, then RTP (each only when the native library is loaded and the camera has
 * the capability), then SERVER_RELAY; an explicit type is tried alone. Every attempt runs under
 * the connect-response timer; a failed attempt is reported through handleConnResult(type, false)
 * and the next one starts. Video counts as connected at its first decoded key frame (the
 * subclass reports it), audio at its first packet. After that the data-receive watchdog calls
 * OnCheckDataReceiveTimeout when the stream goes quiet.
 *
 * The relay is joined with setCommVideo/setCommAudio(mid = camera alias, serverOpt = ""), which
 * is also the request to the camera. P2P and RTP need the camera's endpoint, "host:port" in the
 * videomid/chatmid signalling (handleAVMid); they start once it is known.
 *
 * Start, stop and result handling run on the main thread.
 */
public abstract class MediaConnectionManager implements ServerRelayListener, RenrizaP2PListener {

    /**
     * AUTO is only ever a requested value: nextAttempt returns either the explicit requested type
     * or a concrete type from its own order array, so m_attemptType never holds AUTO.
     */
    public static enum MediaConnType {
        AUTO,
        SERVER_RELAY,
        P2P_TCP,
        RTP
    }

    // m_connType values, as the app maps them
    private static final int CONN_NONE = -1;
    private static final int CONN_SERVER_RELAY = 0;
    private static final int CONN_P2P_TCP = 2;
    private static final int CONN_RTP = 8;
    /**
     * RTP maps to 9 instead of 8 when the device settings carry a non-empty AES key (see
     * connTypeValue).
     */
    private static final int CONN_RTP_AES = 9;

    /**
     * Each attempt gets its own 20 s, so in AUTO mode three attempts that each time out take about
     * 60 s before the last failure is reported.
     */
    private static final int CONNECT_RESPONSE_TIMEOUT_MS = 20000;
    private static final int CHECK_DATA_RECV_PERIOD_MS = 2000;
    /**
     * With a 2 s check period, a silent stream is reported between 10 and 12 s after its last
     * packet.
     */
    private static final int DATA_RECV_TIMEOUT_MS = 10000;
    /**
     * Receive buffer size handed to startRTP: 512 * 1024 = 524288 bytes.
     */
    private static final int RTP_RECV_BUF_SIZE = 512 * 1024;

    // stops and relay joins run one after another in call order, so a quick restart joins the
    // relay only after the old one has left it
    private static final ExecutorService RELAY_ORDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MediaConnectionOrder");
            // A daemon thread does not keep the JVM alive on its own, and a single-thread executor
            // runs its tasks in submission order.
            t.setDaemon(true);
            return t;
        }
    });

    protected Device m_currentDevice = null;
    protected String m_deviceAlias = "";
    protected String m_deviceId = "";
    protected String m_peerId = "";
    protected String m_aesKey = null;
    /**
     * App-mapped value of the current attempt, or CONN_NONE while nothing is being tried.
     */
    protected volatile int m_connType = CONN_NONE;
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final boolean m_isVideo;
    private MediaConnType m_requestedType = MediaConnType.AUTO;
    // the transport being tried or in use; null when closed
    private volatile MediaConnType m_attemptType = null;
    /**
     * Main-thread flag that keeps attemptConnected from reporting twice and makes a native stop
     * after connecting leave the fallback alone.
     */
    private boolean m_attemptConnected = false;
    /**
     * Volatile because onMediaData sets it on the transport's callback thread.
     */
    private volatile boolean m_gotFirstData = false;

    private ServerRelaySocketManager m_serverRelay = null;
    // the relay whose join result is still to come
    private ServerRelaySocketManager m_joiningRelay = null;
    /**
     * Packet counter handed to processServerRelayData; reset to 0 for each relay attempt.
     */
    private long m_relaySeq = 0;

    private Seedonkp2pWrapper m_p2p = null;
    /**
     * True once startNative has run for the current wrapper, so handleAVMid and
     * handleAcceptAVReceive cannot start it twice.
     */
    private boolean m_nativeStarted = false;
    /**
     * The endpoint survives failed attempts and is cleared only by closeMediaConnection, so an RTP
     * attempt after a failed P2P_TCP one can start at once.
     */
    private String m_peerHost = null;
    private int m_peerPort = -1;

    private Timer m_connectResponseTimer = null;
    private Timer m_checkDataRecvTimer = null;
    /**
     * Volatile because data threads write it and the watchdog timer thread reads it.
     */
    private volatile long m_lastDataMillis = 0;

    protected MediaConnectionManager(boolean isVideo) {
        m_isVideo = isVideo;
    }

    /**
     * Never null: 0 is SERVER_RELAY, 2 P2P_TCP, 8 and 9 RTP, anything else AUTO.
     */
    public static MediaConnType getMediaConnTypeByValue(int value) {
        // For example 9 gives RTP and 1 gives AUTO.
        switch (value) {
            case CONN_SERVER_RELAY:
                return MediaConnType.SERVER_RELAY;
            case CONN_P2P_TCP:
                return MediaConnType.P2P_TCP;
            case CONN_RTP:
            case CONN_RTP_AES:
                return MediaConnType.RTP;
            default:
                return MediaConnType.AUTO;
        }
    }

    protected abstract void handleConnType(int connType);

    protected abstract void handleConnResult(MediaConnType mediaConnType, boolean isSuccess);

    protected abstract void processP2PData(byte[] rawData, long seq);

    protected abstract void processServerRelayData(byte[] rawData, long seq);

    protected abstract void OnCheckDataReceiveTimeout(long idleSeconds);

    /**
     * device must not be null; the peer id is the camera alias, and the key is null when the
     * device has no settings.
     */
    protected void setupMediaConnection(Device device, MediaConnType mediaConnType) {
        m_currentDevice = device;
        m_deviceAlias = device.getDeviceAlias();
        m_deviceId = device.getDeviceId();
        m_peerId = m_deviceAlias;
        m_aesKey = (device.getSettings() != null) ? device.getSettings().getAesKey() : null;
        m_requestedType = mediaConnType;

        ActivityLogHelper.getInstance().setDeviceAlias(m_deviceAlias);

        // In AUTO mode nextAttempt(null) cannot return null, because SERVER_RELAY is always
        // available.
        startAttempt(nextAttempt(null));
    }

    protected void closeMediaConnection() {
        // Clearing the token first makes every timer task and posted callback still pending
        // compare unequal and do nothing.
        m_attemptType = null;
        m_connType = CONN_NONE;
        stopConnectResponseTimer();
        stopCheckDataRecvTimer();
        stopTransports();
        m_peerHost = null;
        m_peerPort = -1;
    }

    /**
     * Talkback over P2P/RTP; the relay sends it through ConnectionManager instead.
     */
    protected boolean sendTalkbackData(byte[] data, int length) {
        // The field is read once into a local, so the null check and the send use the same
        // wrapper; on the relay this returns false.
        Seedonkp2pWrapper p2p = m_p2p;
        return p2p != null && m_nativeStarted && p2p.send(data, length);
    }

    /**
     * The camera's videomid/chatmid message; sdp is "host:port" of its P2P/RTP endpoint.
     */
    public void handleAVMid(String messageType, String sdp) {
        LogUtils.println((m_isVideo ? "Video" : "Audio") + " handleAVMid: type=" + messageType + ", sdp=" + sdp);

        String hostPort = sdp;
        int slash = hostPort.indexOf('/');
        if (slash >= 0)
            hostPort = hostPort.substring(0, slash);
        int colon = hostPort.lastIndexOf(':');
        // No colon, or a colon in first position, means no usable host, so the stored endpoint is
        // left unchanged.
        if (colon <= 0)
            return;
        try {
            // The port is parsed before the host is stored, so a bad port leaves both fields as
            // they were.
            m_peerPort = Integer.parseInt(hostPort.substring(colon + 1));
            m_peerHost = hostPort.substring(0, colon);
        } catch (NumberFormatException e) {
            LogUtils.println("handleAVMid: no port in " + sdp);
        }
    }

    /**
     * The camera accepted the stream: a P2P/RTP attempt waiting for its endpoint starts now.
     */
    public void handleAcceptAVReceive() {
        // Posted because m_nativeStarted and m_p2p belong to the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaConnType type = m_attemptType;
                if ((type == MediaConnType.P2P_TCP || type == MediaConnType.RTP) && !m_nativeStarted && m_peerHost != null)
                    startNative(type);
            }
        });
    }

    // ---------------------------------------------------------------- attempts

    private boolean isAvailable(MediaConnType type) {
        if (type == MediaConnType.SERVER_RELAY)
            return true;
        // P2P_TCP and RTP need the native library first, then a camera capability; missing
        // capabilities count as unavailable.
        if (!Seedonkp2pWrapper.ckNativeLib())
            return false;
        CamCapabilities cap = (m_currentDevice.getCapabilities() != null) ? m_currentDevice.getCapabilities().getCamCapabilities() : null;
        if (cap == null)
            return false;
        return (type == MediaConnType.P2P_TCP) ? cap.isP2PDirectSupported() : cap.isRtpSupported();
    }

    /**
     * The attempt after failed (null: the first one), or null when none is left.
     */
    private MediaConnType nextAttempt(MediaConnType failed) {
        // An explicit type gives exactly one attempt: itself on the first call, null after its
        // failure.
        if (m_requestedType != MediaConnType.AUTO)
            return (failed == null) ? m_requestedType : null;

        MediaConnType[] order = {MediaConnType.P2P_TCP, MediaConnType.RTP, MediaConnType.SERVER_RELAY};
        int i = 0;
        if (failed != null) {
            // Example: failed RTP leaves i at 2, so only SERVER_RELAY is checked next.
            while (order[i] != failed)
                i++;
            i++;
        }
        for (; i < order.length; i++) {
            if (isAvailable(order[i]))
                return order[i];
        }
        return null;
    }

    private void startAttempt(MediaConnType type) {
        LogUtils.println((m_isVideo ? "Video" : "Audio") + " media connection attempt: " + type.name());

        // Per-attempt state is reset before the timer or any transport can call back.
        m_attemptType = type;
        m_attemptConnected = false;
        m_gotFirstData = false;
        m_nativeStarted = false;
        m_connType = connTypeValue(type);

        String logType = connLogType(type);
        if (m_isVideo)
            ActivityLogHelper.getInstance().setLastVideoConnectionType(logType);
        else
            ActivityLogHelper.getInstance().setLastAudioConnectionType(logType);

        // Armed after m_attemptType is set, because the timer captures that value as its type.
        startConnectResponseTimer();

        // An unavailable explicit type fails at once, which reports handleConnResult(type, false)
        // and ends the sequence.
        if (!isAvailable(type)) {
            LogUtils.println(type.name() + " is not available");
            attemptFailed(type);
        } else if (type == MediaConnType.SERVER_RELAY) {
            m_relaySeq = 0;
            m_serverRelay = new ServerRelaySocketManager(m_isVideo, this);
            // Marks which relay's join result handleServerRelayConnResult should accept.
            m_joiningRelay = m_serverRelay;
            final ServerRelaySocketManager relay = m_serverRelay;
            // Captured in locals so the executor thread never reads the fields, which the main
            // thread may change.
            final String alias = m_deviceAlias;
            RELAY_ORDER.execute(new Runnable() {
                @Override
                public void run() {
                    // Queued behind any pending stop, so the new join follows the old relay's
                    // exit.
                    relay.start(alias, "");
                }
            });
        } else {
            // A fresh wrapper per attempt; stopTransports destroys the previous one.
            m_p2p = new Seedonkp2pWrapper();
            m_p2p.setRenrizaP2PListener(this);
            // without the camera's endpoint, wait for handleAVMid/handleAcceptAVReceive
            if (m_peerHost != null)
                startNative(type);
        }
    }

    private void startNative(MediaConnType type) {
        // Set before the native call; if the start fails, stopTransports resets it.
        m_nativeStarted = true;

        // Falls back to an empty id when no user is signed in.
        String myId = "";
        if (AuthenticationManager.getInstance() != null && AuthenticationManager.getInstance().getCurrentUser() != null)
            myId = AuthenticationManager.getInstance().getCurrentUser().getAlias();
        String aesKey = (m_aesKey != null) ? m_aesKey : "";

        int ret;
        if (type == MediaConnType.P2P_TCP) {
            ret = m_p2p.startP2PDirect(myId, m_deviceAlias, getLocalIp(), "", aesKey, m_peerHost, m_peerPort, 0, m_isVideo);
        } else {
            int payloadType = m_isVideo ? Seedonkp2pWrapper.SDNK_PT_VIDEO_H264 : Seedonkp2pWrapper.SDNK_PT_AUDIO_G711A;
            // fps stays 0 for audio and when any level of the camera settings is missing.
            int fps = 0;
            if (m_isVideo && m_currentDevice.getSettings() != null && m_currentDevice.getSettings().getCamSettings() != null
                    && m_currentDevice.getSettings().getCamSettings().getFps() != null)
                fps = m_currentDevice.getSettings().getCamSettings().getFps().intValue();
            ret = m_p2p.startRTP(myId, m_deviceAlias, getLocalIp(), m_peerHost, m_peerPort, m_isVideo, payloadType, fps, RTP_RECV_BUF_SIZE);
        }

        // A negative code fails at once; otherwise the attempt waits for RCB_START or the response
        // timeout.
        if (ret < 0) {
            LogUtils.println("startNative " + type.name() + " failed, ret=" + ret);
            attemptFailed(type);
        }
    }

    /**
     * The transport is up: report the type; video pushes its initial settings and waits for its
     * first key frame.
     */
    private void attemptConnected(MediaConnType type) {
        // Drops results from a superseded attempt and repeated reports for the current one.
        if (type != m_attemptType || m_attemptConnected)
            return;
        m_attemptConnected = true;

        // The subclass receives the numeric value, e.g. 9 for RTP with an AES key.
        handleConnType(m_connType);

        if (m_isVideo)
            ((VideoConnectionManager) this).handleVideoInitialSettings(type);
    }

    private void attemptFailed(MediaConnType type) {
        if (type != m_attemptType)
            return;

        // Transports are torn down before the subclass hears of the failure.
        stopConnectResponseTimer();
        stopTransports();
        m_connType = CONN_NONE;

        handleConnResult(type, false);

        // the subclass may have stopped everything meanwhile
        if (type != m_attemptType)
            return;

        MediaConnType next = nextAttempt(type);
        if (next != null) {
            startAttempt(next);
        } else {
            // Nothing left to try: null marks the connection as closed.
            m_attemptType = null;
        }
    }

    private void stopTransports() {
        // The old objects go to the ordering thread and the fields are cleared at once, so a later
        // relay result fails the m_serverRelay identity check.
        stopInBackground(m_serverRelay, m_p2p);
        m_serverRelay = null;
        m_p2p = null;
        m_nativeStarted = false;
    }

    // both stop calls block (network and thread joins), so not on the main thread
    private static void stopInBackground(final ServerRelaySocketManager relay, final Seedonkp2pWrapper p2p) {
        if (relay != null || p2p != null) {
            RELAY_ORDER.execute(new Runnable() {
                @Override
                public void run() {
                    // Within one task the relay stops before the wrapper is stopped and destroyed.
                    if (relay != null)
                        relay.stop();
                    if (p2p != null) {
                        p2p.stop();
                        p2p.destroyRenrizaP2P();
                    }
                }
            });
        }
    }

    private void onMediaData(final MediaConnType type, byte[] data, long seq) {
        // Runs on the transport's callback thread; every packet postpones the watchdog.
        m_lastDataMillis = System.currentTimeMillis();

        // Audio success is the first packet, reported on the main thread and only if that attempt
        // is still current.
        if (!m_isVideo && !m_gotFirstData) {
            m_gotFirstData = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == m_attemptType)
                        handleConnResult(type, true);
                }
            });
        }

        // Data is processed on the calling thread, not posted to the main thread.
        if (type == MediaConnType.SERVER_RELAY)
            processServerRelayData(data, seq);
        else
            processP2PData(data, seq);
    }

    private int connTypeValue(MediaConnType type) {
        switch (type) {
            case SERVER_RELAY:
                return CONN_SERVER_RELAY;
            case P2P_TCP:
                return CONN_P2P_TCP;
            case RTP:
                // An empty key string gives 8, the same as no key.
                return (m_aesKey != null && m_aesKey.length() > 0) ? CONN_RTP_AES : CONN_RTP;
            default:
                return CONN_NONE;
        }
    }

    /**
     * The activity-log code of the connection, as handleConnResult of the subclasses writes it.
     */
    private String connLogType(MediaConnType type) {
        // Example: video over RTP with a key gives "VPRA"; audio over the relay gives "ASTN".
        String aes = (m_aesKey != null && m_aesKey.length() > 0) ? "A" : "N";
        String prefix = m_isVideo ? "V" : "A";
        switch (type) {
            case P2P_TCP:
                return prefix + "DT" + aes;
            case RTP:
                return prefix + "PR" + aes;
            default:
                return prefix + "STN";
        }
    }

    private static String getLocalIp() {
        try {
            // Takes the first non-loopback IPv4 address in enumeration order; any exception, or no
            // match, yields "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            LogUtils.println("getLocalIp failed: " + e);
        }
        return "";
    }

    // ---------------------------------------------------------------- callbacks

    @Override
    public void serverRelayReceived(byte[] data) {
        // Packets from a relay are ignored once another attempt is current; seq counts from 0
        // within each relay attempt.
        if (m_attemptType != MediaConnType.SERVER_RELAY || data == null)
            return;
        onMediaData(MediaConnType.SERVER_RELAY, data, m_relaySeq++);
    }

    @Override
    public void handleServerRelayConnResult(boolean success) {
        // The pending join is consumed, so a second result for the same relay finds null and is
        // ignored.
        ServerRelaySocketManager joined = m_joiningRelay;
        m_joiningRelay = null;
        if (joined == null || joined != m_serverRelay) {
            // closed while joining: the relay has just started its refresh thread, stop it again
            if (success && joined != null)
                stopInBackground(joined, null);
            return;
        }

        if (success)
            attemptConnected(MediaConnType.SERVER_RELAY);
        else
            attemptFailed(MediaConnType.SERVER_RELAY);
    }

    @Override
    public void onRenrizaP2PCallback(int type, int code, byte[] data, long seq) {
        // Snapshot on the native thread; the posted runnables compare this value against
        // m_attemptType later.
        final MediaConnType attempt = m_attemptType;
        if (attempt != MediaConnType.P2P_TCP && attempt != MediaConnType.RTP)
            return;

        switch (type) {
            // Data is handed on directly from the native thread.
            case Seedonkp2pWrapper.RCB_DATA:
                if (data != null)
                    onMediaData(attempt, data, seq);
                break;

            case Seedonkp2pWrapper.RCB_START:
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        attemptConnected(attempt);
                    }
                });
                break;

            // A stop and a failure are treated alike before connection.
            case Seedonkp2pWrapper.RCB_STOP:
            case Seedonkp2pWrapper.RCB_FAILED:
                LogUtils.println("P2P callback " + type + ", code=" + code);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // once connected, a stop shows as silence to the data-receive watchdog
                        if (!m_attemptConnected)
                            attemptFailed(attempt);
                    }
                });
                break;

            default:
                break;
        }
    }

    // ---------------------------------------------------------------- timers

    protected void startConnectResponseTimer() {
        // Any earlier timer is cancelled, so at most one response timeout is pending.
        stopConnectResponseTimer();

        // Captured now, so a timeout that fires after the attempt has changed is dropped by
        // attemptFailed.
        final MediaConnType type = m_attemptType;
        m_connectResponseTimer = new Timer("ConnectResponseTimer");
        m_connectResponseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.println((m_isVideo ? "Video" : "Audio") + " connect response timeout: " + type.name());
                        attemptFailed(type);
                    }
                });
            }
        }, CONNECT_RESPONSE_TIMEOUT_MS);
    }

    protected void stopConnectResponseTimer() {
        if (m_connectResponseTimer != null) {
            // Cancelling stops future runs, but a task already posted to the handler still runs
            // and is then dropped by the type check.
            m_connectResponseTimer.cancel();
            m_connectResponseTimer = null;
        }
    }

    protected void startCheckDataRecvTimer() {
        stopCheckDataRecvTimer();

        // Stamped now so silence is counted from the watchdog's start, not from an earlier stream.
        m_lastDataMillis = System.currentTimeMillis();
        m_checkDataRecvTimer = new Timer("CheckDataRecvTimer");
        m_checkDataRecvTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: last data 10.5 s ago at a tick gives idle 10500, reported as 10
                // seconds.
                final long idle = System.currentTimeMillis() - m_lastDataMillis;
                if (idle >= DATA_RECV_TIMEOUT_MS) {
                    // counts again from now, so a quiet stream is reported once per timeout
                    m_lastDataMillis = System.currentTimeMillis();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once closeMediaConnection has cleared the attempt.
                            if (m_attemptType != null)
                                OnCheckDataReceiveTimeout(idle / 1000);
                        }
                    });
                }
            }
        }, CHECK_DATA_RECV_PERIOD_MS, CHECK_DATA_RECV_PERIOD_MS);
    }

    protected void stopCheckDataRecvTimer() {
        if (m_checkDataRecvTimer != null) {
            m_checkDataRecvTimer.cancel();
            m_checkDataRecvTimer = null;
        }
    }
}
