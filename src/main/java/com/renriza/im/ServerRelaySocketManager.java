/*
 * Keeps one relayed audio or video channel alive through ConnectionManager. start opens the
 * channel on a background AsyncTask. If that succeeds, it launches a refresh thread and a
 * keep-alive timer. The refresh thread makes repeated blocking refresh calls and hands the data
 * items it receives to the listener; the timer sends a keep-alive every 60 seconds. The listener
 * hears the connection result whether the open succeeded or failed. stop deletes the channel and
 * then stops the thread and the timer. The shared m_running flag is set when the refresh thread
 * starts and cleared by stop or after ten refreshes in a row fail.
 */
package com.renriza.im;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.sysalor.cxs.net.CXC_CommandItem;
import com.renriza.mobilesdk.LogUtils;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ServerRelaySocketManager {

    /**
     * Used as both the first delay and the period of the keep-alive timer.
     */
    protected static final int KEEP_ALIVE_EVERY_MS = 60000;

    protected boolean m_isForVideo = true;

    protected ServerRelayListener m_serverRelayListener = null;

    /**
     * Volatile because the caller's thread, the refresh thread and the timer's callers all read or
     * write it.
     */
    protected volatile boolean m_running = false;
    protected Thread m_avRefreshThread = null;
    protected Timer m_avKeepAliveTimer = null;

    public ServerRelaySocketManager(boolean isForVideo, ServerRelayListener listener) {
        m_isForVideo = isForVideo;
        m_serverRelayListener = listener;
    }

    /**
     * Cancels any existing timer first, so at most one runs. It creates no timer once m_running is
     * false, and it shares its lock with stopAVKeepAliveTimer so the two cannot interleave.
     */
    protected synchronized void startAVKeepAliveTimer() {
        stopAVKeepAliveTimer();
        if (!m_running) return;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A null ConnectionManager skips that tick without cancelling the timer.
                if (ConnectionManager.getInstance() != null) {
                    long current = System.currentTimeMillis();
                    LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager keepalive, curent: " + current);
                    ConnectionManager.getInstance().sendKeepSocketAlive(m_isForVideo ? 3 : 2);
                }
            }
        };

        m_avKeepAliveTimer = new Timer();
        m_avKeepAliveTimer.scheduleAtFixedRate(task, KEEP_ALIVE_EVERY_MS, KEEP_ALIVE_EVERY_MS);
    }

    protected synchronized void stopAVKeepAliveTimer() {
        if (m_avKeepAliveTimer != null) {
            m_avKeepAliveTimer.cancel();
            m_avKeepAliveTimer = null;
        }
    }

    protected void startAVRefreshThread() {
        // Returns without starting anything if a session is already running, or if a thread is
        // still recorded. After ten failures the loop ends but the field is not cleared, so a new
        // start first needs stopAVRefreshThread. It also returns when ContactManager is missing or
        // reports isDevice.
        if (m_running || m_avRefreshThread != null
                || ContactManager.getInstance() == null
                || ContactManager.getInstance().isDevice()) return;

        try {
            m_running = true;
            m_avRefreshThread = new Thread(new Runnable() {
                // Counts consecutive failures only; any successful response resets it to 0.
                private int failureCount = 0;

                @Override
                public void run() {
                    LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager::run() - start");
                    while (m_running) {
                        Vector<CXC_CommandItem> vResponse = null;
                        if (ConnectionManager.getInstance() != null) {
                            // With no ConnectionManager, vResponse stays null, which
                            // handleAVResponse counts as a failure.
                            vResponse = m_isForVideo ? ConnectionManager.getInstance().sendVideoRefreshWait()
                                    : ConnectionManager.getInstance().sendAudioRefreshWait();
                        }
                        if (handleAVResponse(vResponse)) {
                            failureCount = 0;
                        } else {
                            failureCount++;
                        }

                        // Ten failed refreshes in a row end the loop and cancel the keep-alive
                        // timer.
                        if (failureCount >= 10) {
                            m_running = false;
                            stopAVKeepAliveTimer();
                            break;
                        }
                    }
                    LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager::run() - ended");
                }
            }, (m_isForVideo) ? "VideoRefreshThread" : "AudioRefreshThread");
            m_avRefreshThread.start();

            startAVKeepAliveTimer();
        } catch (Exception ex) {
            LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager startAVRefreshThread failed: " + ex);
        }
    }

    protected void stopAVRefreshThread() {
        // Cleared first so the loop exits once the current blocking refresh returns. join(0) then
        // waits without a time limit; if it is interrupted, the thread field stays set.
        m_running = false;

        stopAVKeepAliveTimer();

        if (m_avRefreshThread != null) {
            try {
                m_avRefreshThread.join(0);
                m_avRefreshThread = null;
            } catch (InterruptedException ie) {
                // Ignore
            }
        }
    }

    /**
     * Succeeds only when the first item's text is "ACK". Each later item of type 3 or 4 has its
     * data buffer passed to the listener, and other types are skipped. An empty vector gives
     * false, and so does an exception thrown while forwarding. Clearing m_running midway stops
     * forwarding but still gives true.
     */
    protected boolean handleAVResponse(Vector<CXC_CommandItem> vm) {
        if (vm == null) {
            return false;
        }
        boolean bIsSuccess = false;
        try {
            Enumeration enu = vm.elements();
            if (enu.hasMoreElements()) {
                CXC_CommandItem ci = (CXC_CommandItem) enu.nextElement();
                if (ci != null && ci.toString().equals("ACK")) {
                    while (m_running && enu.hasMoreElements()) {
                        CXC_CommandItem c1 = (CXC_CommandItem) enu.nextElement();
                        if (c1.getType() == 3 || c1.getType() == 4) {
                            if (m_serverRelayListener != null) {
                                m_serverRelayListener.serverRelayReceived(c1.getDataBuf());
                            }
                        }
                    }
                    bIsSuccess = true;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return bIsSuccess;
    }

    
	@SuppressLint("NewApi")
	public void start(final String mid, final String serverOpt) {
        try {
            // Perform connecting to server in the background thread
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return setCommConnection(params);
                }

                protected void onPostExecute(Boolean bSuccess) {
                    handleConnResult(bSuccess);
                }

                protected Boolean setCommConnection(Void... params) {
                    return (m_isForVideo) ? ConnectionManager.getInstance().setCommVideo(mid, serverOpt)
                            : ConnectionManager.getInstance().setCommAudio(mid, serverOpt);
                }

                protected void handleConnResult(Boolean bSuccess) {
                    // The refresh thread starts before the listener is told the result, and only
                    // when the connection succeeded.
                    if (bSuccess) {
                        startAVRefreshThread();
                    }
                    if (m_serverRelayListener != null) {
                        m_serverRelayListener.handleServerRelayConnResult(bSuccess);
                    }
                }
            };

            // From API 11 on, the task runs on the thread pool, so it is not queued behind other
            // serial AsyncTasks.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Deletes the channel on ConnectionManager before stopping the refresh thread and the timer.
     */
    public void stop() {
        LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager::stop -1");
        if (ConnectionManager.getInstance() != null) {
            if (m_isForVideo) {
                ConnectionManager.getInstance().deleteCommVideo(true);
            } else {
                ConnectionManager.getInstance().deleteCommAudio(true);
            }
        }
        LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager::stop -2");
        stopAVRefreshThread();

        LogUtils.println(((m_isForVideo)?"Video":"Audio") + "ServerRelaySocketManager::stopped");
    }

}
