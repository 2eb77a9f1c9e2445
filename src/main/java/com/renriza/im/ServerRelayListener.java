package com.renriza.im;

/**
 * Callbacks of ServerRelaySocketManager: one relay packet per call (on the refresh thread), and
 * the result of joining the relay (on the main thread).
 */
public interface ServerRelayListener {
    void serverRelayReceived(byte[] data);

    void handleServerRelayConnResult(boolean success);
}
