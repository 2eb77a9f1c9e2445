/*
 * Wraps a native peer-to-peer media library so that callers never see its exceptions: each public
 * method catches every Throwable and returns a default value instead. The constructor obtains a
 * native handle. Each instance method passes that handle to the matching private native method,
 * but only while initialized is true, and destroyRenrizaP2P releases it. Static members manage
 * process-wide UPnP port mappings for four local RTP/RTCP ports that are chosen once when the
 * class loads. InitUpnp maps those ports on a background thread and then sets upnpMapped; startRTP
 * forwards that flag to native code, and DestroyUpnp checks it before removing the mappings.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

public class Seedonkp2pWrapper {
	/**
	 * Status codes exposed to callers; the two groups below, per their header comments, are reason
	 * values that go with RCB_FAILED and RCB_STOP.
	 */
	public static final int RCB_START = 0;
	public static final int RCB_STOP = 1;
	public static final int RCB_FAILED = 2;		
    public static final int RCB_DATA = 200;

    // RCB_FAILED
    public static final int RCB_FAILED_USER_STOP = 0;
    public static final int RCB_FAILED_PUCHING_TIMEOUT = 1;
    public static final int RCB_FAILED_CREATE_RTP = 2;

    // RCB_STOP
    public static final int RCB_STOP_NORMAL_EXIT = 0;
    public static final int RCB_STOP_NETWORK_ERROR = 1;

    /**
     * Stays 0 until init succeeds, and is set back to 0 after unInit.
     */
    private long nativeHandle = 0;

    /**
     * Gates every instance method; it stays false if init threw (for example because the library
     * did not load), so those methods return their defaults without touching native code.
     */
    private boolean initialized = false;
    /**
     * Drawn once per process and shared by every instance: the cast of Math.random()*500 gives
     * 0..499, so the video RTP port lies in 20000..20499. RTCP is always RTP+1, and audio sits 10
     * above video; for a base of 20123 the ports are 20123/20124 for video and 20133/20134 for
     * audio.
     */
    private static int videoRtpPort = (int)(Math.random() * 500) + 20000;
    private static int videoRtcpPort = videoRtpPort + 1;
    private static int audioRtpPort = videoRtpPort + 10;
    private static int audioRtcpPort = audioRtpPort + 1;
    /**
     * Volatile because InitUpnpThread writes it while startRTP and DestroyUpnp read it from other
     * threads.
     */
    private static volatile boolean upnpMapped = false;

    /**
     * RTP payload type values as labelled; startRTP forwards its payloadType argument to native
     * code unchanged.
     */
    public static final int SDNK_PT_VIDEO_MJPEG  = 26; // RTP/AVP MJPEG
    public static final int SDNK_PT_VIDEO_MPEG4  = 99; // 0x63 RTP/AVP MPEG4
    public static final int SDNK_PT_VIDEO_H264   = 102; // RTP/AVP H264 
    
    public static final int SDNK_PT_AUDIO_G711A  = 8;  // RTP/AVP G.711A audio codec    

    static {
        // Tries the plain library name first and then the lib-prefixed name. If both fail, only a
        // stack trace is printed, so the class still loads; later native calls then throw, the
        // wrappers catch that, and ckNativeLib reports false.
        try {
            System.loadLibrary("seedonkp2pWrapper");
            LogUtils.println("RenrizaP2PWrapper::loadLibrary finished!");
        } catch (Throwable e) {
            try {                
                System.loadLibrary("libseedonkp2pWrapper");             
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
        }
    }

	public Seedonkp2pWrapper() {
        try {
            LogUtils.println("RenrizaP2PWrapper::init");
		    // If this throws, the catch below leaves initialized false and nativeHandle at 0.
		    nativeHandle = init();
            initialized = true;
        } catch (Throwable e) {
            initialized = false;
        }
	}

    // Check native so
    // return false;   // fail to load so
    // return true;  // successfully load so
    public static boolean ckNativeLib() {
        // Any Throwable from the native probe, such as a link error after a failed library load,
        // makes the result false.
        try {
            Seedonkp2pWrapper.ckNative();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns at once; the mapping work runs on InitUpnpThread. A failure to create or start that
     * thread is silently ignored.
     */
    public static void InitUpnp(final String localIp) {
        try {
            LogUtils.println("RenrizaP2PWrapper::InitUpnp");
            Thread thr = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Holds the class monitor, the same lock the static synchronized DestroyUpnp
                    // uses, so mapping and teardown never interleave.
                    synchronized (Seedonkp2pWrapper.class) {
                        // Only a result of exactly 1 from initUpnp proceeds. In that case, stale
                        // mappings tagged "sdnk-v" and "sdnk-a" for this address are removed
                        // before the four ports are mapped again; any other result leaves
                        // upnpMapped unchanged.
                        if (Seedonkp2pWrapper.initUpnp() == 1) {
                            // add port mapping
                            Seedonkp2pWrapper.delAllUpnpPortMap(localIp, "sdnk-v");
                            Seedonkp2pWrapper.delAllUpnpPortMap(localIp, "sdnk-a");

                            // Each mapping uses the same number for the internal and the external
                            // port.
                            Seedonkp2pWrapper.addUpnpPortMap(localIp, Seedonkp2pWrapper.videoRtpPort, Seedonkp2pWrapper.videoRtpPort, "sdnk-v");
                            Seedonkp2pWrapper.addUpnpPortMap(localIp, Seedonkp2pWrapper.videoRtcpPort, Seedonkp2pWrapper.videoRtcpPort, "sdnk-v");

                            Seedonkp2pWrapper.addUpnpPortMap(localIp, Seedonkp2pWrapper.audioRtpPort, Seedonkp2pWrapper.audioRtpPort, "sdnk-a");
                            Seedonkp2pWrapper.addUpnpPortMap(localIp, Seedonkp2pWrapper.audioRtcpPort, Seedonkp2pWrapper.audioRtcpPort, "sdnk-a");
                            // Set only after all four add calls have returned, so startRTP reports
                            // a mapping only once the whole set has been requested.
                            Seedonkp2pWrapper.upnpMapped = true;
                        }
                    }
                }
            }, "InitUpnpThread");

            thr.start();
        } catch (Throwable e) {

        }
    }

    /**
     * Removes the four port mappings only when InitUpnp finished them, then tears down UPnP in
     * every case. It returns false only if a Throwable escaped.
     */
    public static synchronized boolean DestroyUpnp() {
        try {
            if (Seedonkp2pWrapper.upnpMapped) {
                delUpnpPortMap(Seedonkp2pWrapper.videoRtpPort);
                delUpnpPortMap(Seedonkp2pWrapper.videoRtcpPort);
                delUpnpPortMap(Seedonkp2pWrapper.audioRtpPort);
                delUpnpPortMap(Seedonkp2pWrapper.audioRtcpPort);
            }
            LogUtils.println("RenrizaP2PWrapper::DestroyUpnp");
            destroyUpnp();
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the native result, or -1000 when the native call threw.
     */
    public static int AESDec(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, int outLen) {
        try {
            return aesDec(key, keyLen, data, dataLen, out, outLen);
        } catch (Throwable e) {
            return -1000;
        }
    }
	
	/**
	 * Does nothing when not initialized, so a second call is a no-op. If unInit throws, the handle
	 * and the flag keep their old values.
	 */
	public void destroyRenrizaP2P() {
        if (initialized) {
            try {
                LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 1");
                unInit(nativeHandle);
                nativeHandle = 0;
                initialized = false;
                LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 2");
            } catch (Throwable e) {
            }
        }
	}
									
	/**
	 * Returns -1 when not initialized or when the native call throws; otherwise it returns the
	 * native result.
	 */
	public int startP2PDirect(String myId, String peerId, String localip,
                              String mac, String aesKey, String pip, int pport, int p2pMode, boolean isVideo) {
        int ret = -1;
        if (!initialized) return ret;
        try {
            ret = startP2PDirect(nativeHandle, myId, peerId, localip, mac, aesKey, pip, pport, p2pMode, isVideo);
        } catch (Throwable e) {
        }
		return ret;
	}

	@Deprecated
	public int startP2PRemote(String myId, String peerId, String localip,
			                        String serverIp, String serverIp2, int tcpPort, int tcpPort2, int udpPort, int udpPort2, int p2pMode, boolean isVideo) {
        int ret = -1;
        if (!initialized) return ret;
        try {
            // Same pattern as startP2PDirect: -1 on an uninitialized instance or on a Throwable.
            ret = startP2PRemote(nativeHandle, myId, peerId, localip, serverIp, serverIp2, tcpPort, tcpPort2, udpPort, udpPort2, p2pMode, isVideo);
        } catch (Throwable e) {
        }
		return ret;
	}

    public void setRenrizaP2PListener(RenrizaP2PListener li) {
        if (!initialized) return;
        try {
            // Ignored on an uninitialized instance; any native failure is swallowed.
            setListener(nativeHandle, li);
        } catch (Throwable e) {
        }
    }

    public void setPunchingTimeout(int peerInfoExchangeMS, int punchingMS) {
        if (!initialized) return;
        try {
            setPunchingTimeout(nativeHandle, peerInfoExchangeMS, punchingMS);
        } catch (Throwable e) {
        }
    }


    /**
     * Returns -1 when not initialized or on a Throwable; otherwise it returns the native result.
     */
    public int startRTP(String viewerId, String netcaptureId, String localIp, String serverIp, int serverPort, boolean isVideo, int payloadType, int framePerSecond, int recvBufSize) {
        int ret = -1;
        if (!initialized) return ret;
        try {
            // Selects the shared local RTP/RTCP pair by media type, so two video sessions in the
            // process would use the same local ports.
            int lrp = isVideo?videoRtpPort:audioRtpPort;
            int lrcp = isVideo?videoRtcpPort:audioRtcpPort;

            // Applied before startRTP so the audio session starts with zero resends; video keeps
            // whatever resend count the native side already holds.
            if (!isVideo) {
                // Do not resend audio packets.
                setMaxResendTimes(nativeHandle, 0);
            }


            // upnpMapped is read at this moment, so a call made before InitUpnpThread finishes
            // passes false.
            ret = startRTP(nativeHandle, viewerId, netcaptureId, localIp, lrp, lrcp,
                    serverIp, serverPort, isVideo, payloadType, framePerSecond, recvBufSize, upnpMapped);
        } catch (Throwable e) {

        }
        return ret;
    }

    public void stop() {
        if (!initialized) return;
        try {
            LogUtils.println("RenrizaP2PWrapper::stop() - 1");
            // Skipped entirely when not initialized, and unlike destroyRenrizaP2P it keeps the
            // handle.
            stop(nativeHandle);
            LogUtils.println("RenrizaP2PWrapper::stop() - 2");
        } catch (Throwable e) {

        }
    }
    public boolean send(byte[] data, int len) {
        boolean ret = false;
        if (!initialized) return ret;
        try {
            // True only when the native call returns exactly 1; any other value, an uninitialized
            // instance, or a Throwable gives false.
            ret = send(nativeHandle, data, len) == 1;
        } catch (Throwable e) {

        }
		return ret;
	}

    /**
     * Instance natives take the handle from init as their first argument; the static ones manage
     * process-wide UPnP and decryption.
     */
    private static native void ckNative();

	private native long init();
	
	private native void unInit(long handle);
	
	private native int setListener(long handle, RenrizaP2PListener listner);

    private native void setPunchingTimeout(long handle, int peerInfoExchangeMS, int punchingMS);

    private native int startP2PDirect(long handle, String myId, String peerId, String localip,
                                             String mac, String aesKey, String pip, int pport, int p2pMode, boolean isVideo);

    private native int startRTP(long handle, String viewerId, String netcaptureId, String localIp,
                              int lrp, int lrcp, String serverIp, int serverPort,
                              boolean isVideo, int payloadType, int framePerSecond, int recvBufSize, boolean upnpMapped);

    private native void stop(long handle);

    private native void setMaxResendTimes(long handle, int resendTimes);

    private native int send(long handle, byte[] data, int len);

	private native int startP2PRemote(long handle, String myId, String peerId, String localip,
			                          String serverIp, String serverIp2, int tcpPort, int tcpPort2, int udpPort, int udpPort2, int p2pMode, boolean isVideo);

    private static native int initUpnp();

    private static native void destroyUpnp();

    private static native void delAllUpnpPortMap(String localIp, String prefix);

    private static native void addUpnpPortMap(String localIp, int lrp, int rp, String info);

    private static native void delUpnpPortMap(int lrp);

    private static native int aesDec(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, int outLen);
}
