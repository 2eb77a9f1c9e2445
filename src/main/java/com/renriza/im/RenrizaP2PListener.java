package com.renriza.im;

/**
 * Callback of the P2P/RTP library (Seedonkp2pWrapper.setRenrizaP2PListener), called on its own
 * threads. type is Seedonkp2pWrapper.RCB_START, RCB_STOP, RCB_FAILED or RCB_DATA; code is the
 * RCB_STOP_* or RCB_FAILED_* reason; data and seq are set for RCB_DATA only (one 'w' packet).
 */
public interface RenrizaP2PListener {
    void onRenrizaP2PCallback(int type, int code, byte[] data, long seq);
}
