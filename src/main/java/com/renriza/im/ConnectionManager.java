package com.renriza.im;

import android.os.Handler;
import android.os.Looper;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesHelper;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.sysalor.cxs.client.CXNETConnection;
import com.sysalor.cxs.net.CXC_CommandItem;
import com.sysalor.cxs.util.ByteBuffer;
import com.sysalor.cxs.util.CXSError;
import com.sysalor.cxs.util.CxnetParser;
import com.sysalor.cxs.util.NoConnectException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Owns the CXNET connection to the broker: sign-in, pushed commands, the media relay and
 * talkback. Frame layout and action ids are in CxnetParser. A request carries a sequence number
 * that its reply repeats; one reader thread hands replies to the waiting request and pushed
 * commands to the CommandListener on the main thread. Callbacks to the app run on the main thread.
 */
public class ConnectionManager {

    /** CXNET port used when the broker URL names none. */
    public static final int DEFAULT_CXNET_PORT = 4101;
    /** Joins a pushed command's name and arguments into the text handed to parseCmdData. */
    public static final String COMMAND_DELIMITER = "\u001F";

    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int REPLY_TIMEOUT_MS = 15000;
    private static final int REFRESH_WAIT_TIMEOUT_MS = 20000;
    private static final int RELOGIN_ATTEMPTS = 5;
    private static final int RELOGIN_INTERVAL_MS = 3000;

    private static ConnectionManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Hashtable<Integer, Pending> pendingReplies = new Hashtable<>();
    private int lastSeq = 0;

    private volatile CXNETConnection connection;
    private volatile boolean signedIn = false;
    private volatile boolean reloginRunning = false;
    /** Counts the sign-ins, so a relogin ends with the sign-in it was started for. */
    private volatile int signIns = 0;
    private volatile CommandListener commandListener;
    private String brokerUrl;
    private String username;
    private String password;
    private volatile String videoMid;
    private volatile String audioMid;
    private int videoStreamingTimeout = 0;

    public static void init() {
        if (instance == null) {
            instance = new ConnectionManager();
            // registers itself as the command listener
            new CommandHandler();
        }
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public boolean isConnected() {
        CXNETConnection conn = connection;
        return signedIn && conn != null && conn.isConnected();
    }

    /**
     * Connects and logs in on a background thread. On success the server properties go to
     * ServerManager and the current user, DevicesManager is set up and the first device list is
     * fetched: the camera list is built from that cache when the main screen opens, so
     * onLoginSucceeded runs once the list is in, then DevicesManager's device list listener (the
     * app sets it there) hears the result. Otherwise onLoginFailed with the server's error id (502
     * bad credentials) or -1.
     */
    public void signIn(final String brokerUrl, final String user, final String pwd,
                       final AuthenticationManager.OnLoginFinishedListener listener) {
        this.brokerUrl = brokerUrl;
        this.username = user;
        this.password = pwd;
        signedIn = false;
        signIns++;

        startThread("CXNET-signIn", () -> {
            final Properties props = new Properties();
            final int code = connectAndLogin(brokerUrl, user, pwd, props);
            mainHandler.post(() -> {
                if (code != 0 || connection == null) {
                    LogUtils.println("ConnectionManager: login failed, code " + code);
                    if (listener != null) listener.onLoginFailed(code != 0 ? code : -1);
                    return;
                }
                signedIn = true;
                applyServerProperties(props, user, pwd);
                if (DevicesManager.getInstance() == null)
                    DevicesManager.init(null);
                DevicesManager.getInstance().retrieveDeviceList(null, new DevicesManager.DeviceListListener() {
                    @Override
                    public void onDeviceListRetrievalSucceeded() {
                        if (listener != null) listener.onLoginSucceeded();
                        DevicesManager.DeviceListListener l = DevicesManager.getInstance().getDeviceListListener();
                        if (l != null) l.onDeviceListRetrievalSucceeded();
                    }

                    @Override
                    public void onDeviceListRetrievalFailed(int errorType, ErrorResponse errorResponse) {
                        if (listener != null) listener.onLoginSucceeded();
                        DevicesManager.DeviceListListener l = DevicesManager.getInstance().getDeviceListListener();
                        if (l != null) l.onDeviceListRetrievalFailed(errorType, errorResponse);
                    }
                });
            });
        });
    }

    public void signOut() {
        signedIn = false;
        videoMid = null;
        audioMid = null;
        final CXNETConnection conn = connection;
        connection = null;
        if (conn != null) {
            startThread("CXNET-signOut", () -> {
                conn.CXNETWrite(new CxnetParser(CxnetParser.ACTION_LOGOUT, 0));
                closeQuietly(conn);
            });
        }
    }

    /**
     * Called when the connection was lost (CXNETConnection, or the broker answering "not logged
     * in"): logs in again in the background with the stored account and tells the
     * ConnectionChangeListener the outcome. A sign-out, or a new sign-in, ends it.
     */
    public void relogin() {
        if (!signedIn || reloginRunning)
            return;
        reloginRunning = true;
        final int signIn = signIns;

        startThread("CXNET-relogin", () -> {
            final Properties props = new Properties();
            int code = -1;
            for (int i = 0; i < RELOGIN_ATTEMPTS && signedIn && signIn == signIns; i++) {
                try {
                    Thread.sleep(RELOGIN_INTERVAL_MS);
                } catch (InterruptedException ex) {
                    break;
                }
                if (!signedIn || signIn != signIns)
                    break;
                props.clear();
                code = connectAndLogin(brokerUrl, username, password, props);
                if (code == 0 || code == CXSError.INVALID_CREDENTIALS || code == CXSError.UNKNOWN_USER)
                    break;
            }
            reloginRunning = false;

            final int result = code;
            mainHandler.post(() -> {
                if (signIn != signIns)
                    return;
                if (!signedIn) {
                    closeConnection();
                    return;
                }
                AuthenticationManager.ConnectionChangeListener l = (AuthenticationManager.getInstance() != null)
                        ? AuthenticationManager.getInstance().getConnectionChangeListener() : null;
                if (result == 0) {
                    applyServerProperties(props, username, password);
                    new DevicesHelper().retrieveDeviceList();
                    if (l != null) l.onReconnected();
                } else {
                    signedIn = false;
                    closeConnection();
                    if (l != null) l.onReconnectionFailed(result);
                }
            });
        });
    }

    /** type 3 keeps the video relay alive, 2 the audio relay. */
    public void sendKeepSocketAlive(int type) {
        CxnetParser frame = new CxnetParser(CxnetParser.ACTION_KEEP_ALIVE, type);
        frame.addString(midOf(type));
        sendInBackground(frame);
    }

    public boolean setCommVideo(String mid, String serverOpt) {
        videoMid = mid;
        return setComm(TYPE_VIDEO, mid, serverOpt);
    }

    public boolean setCommAudio(String mid, String serverOpt) {
        audioMid = mid;
        return setComm(TYPE_AUDIO, mid, serverOpt);
    }

    /** Leaves the video relay; notifyServer tells the broker to stop it. */
    public void deleteCommVideo(boolean notifyServer) {
        String mid = midOf(TYPE_VIDEO);
        videoMid = null;
        deleteComm(TYPE_VIDEO, mid, notifyServer);
    }

    public void deleteCommAudio(boolean notifyServer) {
        String mid = midOf(TYPE_AUDIO);
        audioMid = null;
        deleteComm(TYPE_AUDIO, mid, notifyServer);
    }

    /** Long poll: ["ACK", video items...], or null on error, timeout or no connection. */
    public Vector<CXC_CommandItem> sendVideoRefreshWait() {
        return refreshWait(TYPE_VIDEO);
    }

    public Vector<CXC_CommandItem> sendAudioRefreshWait() {
        return refreshWait(TYPE_AUDIO);
    }

    /** Writes one talkback frame (audio relay id + the audio bytes) straight onto the socket. */
    public boolean sendTalkbackData(byte[] data, int length) {
        CXNETConnection conn = connection;
        if (conn == null)
            return false;
        CxnetParser frame = new CxnetParser(CxnetParser.ACTION_TALKBACK, TYPE_AUDIO);
        frame.addString(midOf(TYPE_AUDIO));
        frame.addItem(CXC_CommandItem.CXC_AUDIO_DATA, data, 0, length);
        try {
            byte[] bytes = frame.toByteArray();
            return conn.CXNETWriteTalkback(bytes, bytes.length);
        } catch (IOException ex) {
            return false;
        }
    }

    /** Seconds after which live video stops by itself; 0 means never. */
    public int getVideoStreamingTimeout() {
        return videoStreamingTimeout;
    }

    public void setVideoStreamingTimeout(int seconds) {
        videoStreamingTimeout = seconds;
    }

    // ---------------------------------------------------------------- connection

    /** Opens a new connection and logs in; 0 on success, else the error id or -1. */
    private int connectAndLogin(String brokerUrl, String user, String pwd, Properties props) {
        closeConnection();
        CXNETConnection conn;
        try {
            conn = new CXNETConnection(cxnetUrl(brokerUrl));
            conn.setPrintable(true);
            conn.CXNETConnect();
        } catch (Exception ex) {
            LogUtils.println("ConnectionManager: cannot connect to " + brokerUrl + ": " + ex);
            return -1;
        }
        connection = conn;
        startThread("CXNET-reader", () -> readLoop(conn));

        CxnetParser login = new CxnetParser(CxnetParser.ACTION_LOGIN, 0);
        login.addString(user != null ? user : "");
        login.addString(pwd != null ? pwd : "");
        CxnetParser reply = request(login, REPLY_TIMEOUT_MS);
        if (reply == null || reply.getActionID() != CxnetParser.ACTION_LOGIN) {
            int code = -1;
            if (reply != null && reply.getActionID() == CxnetParser.ACTION_ERROR && reply.getIntOptions() != 0)
                code = reply.getIntOptions();
            closeConnection();
            return code;
        }

        Vector<CXC_CommandItem> items = reply.getItems();
        for (int i = 0; i + 1 < items.size(); i += 2)
            props.setProperty(items.get(i).toString(), items.get(i + 1).toString());
        return 0;
    }

    /**
     * "http://host:port" → plain TCP, "https://…" or a bare host → TLS; the port is the URL's,
     * else DEFAULT_CXNET_PORT. Any path is dropped.
     */
    static String cxnetUrl(String brokerUrl) throws MalformedURLException {
        String url = brokerUrl.trim();
        if (!url.startsWith("http"))
            url = "https://" + url;
        URL parsed = new URL(url);
        int port = (parsed.getPort() != -1) ? parsed.getPort() : DEFAULT_CXNET_PORT;
        return parsed.getProtocol() + "://" + parsed.getHost() + ":" + port;
    }

    private void applyServerProperties(Properties props, String user, String pwd) {
        ServerManager.parseServerProperties(props);
        if (AuthenticationManager.getInstance() != null) {
            AuthenticationManager.getInstance().parseCurrentUser(user, pwd,
                    props.getProperty("alias", user), props.getProperty("fullName", ""));
        }
    }

    private void closeConnection() {
        CXNETConnection conn = connection;
        connection = null;
        if (conn != null)
            closeQuietly(conn);
    }

    private static void closeQuietly(CXNETConnection conn) {
        try {
            conn.CXNETClose();
        } catch (NoConnectException ex) {
            // already closed
        }
    }

    /** Reads frames until this connection is replaced or its socket is closed. */
    private void readLoop(CXNETConnection conn) {
        while (conn == connection) {
            CxnetParser frame = conn.CXNETRead();
            if (frame != null) {
                dispatch(frame);
                continue;
            }
            // null: a read timeout on an idle link, or the socket is gone (reset / closed)
            Socket socket = conn.getDirectSocket();
            if (socket == null || socket.isClosed())
                break;
        }
        failPending(conn, 0, 0);
        LogUtils.println("ConnectionManager: reader ended");
    }

    private void dispatch(CxnetParser frame) {
        Pending pending = (frame.getSeq() != 0) ? pendingReplies.remove(frame.getSeq()) : null;
        if (pending != null) {
            pending.complete(frame);
            return;
        }

        switch (frame.getActionID()) {
            case CxnetParser.ACTION_COMMAND:
                handleCommand(frame.getItems());
                break;
            case CxnetParser.ACTION_BINARY:
                handleBinary(frame.getItems());
                break;
            case CxnetParser.ACTION_ERROR:
                LogUtils.println("ConnectionManager: server error: " + CXSError.getErrorString(frame.getIntOptions()));
                if (frame.getIntOptions() == CXSError.NOT_LOGGED_IN)
                    relogin();
                break;
            default:
                LogUtils.println("ConnectionManager: ignored frame with action " + frame.getActionID());
        }
    }

    /** items: srcAlias, command name, arguments... */
    private void handleCommand(Vector<CXC_CommandItem> items) {
        if (items.size() < 2)
            return;
        final String srcAlias = items.get(0).toString();
        final String name = items.get(1).toString();
        final String[] args = new String[items.size() - 2];
        StringBuilder text = new StringBuilder(name);
        for (int i = 2; i < items.size(); i++) {
            args[i - 2] = items.get(i).toString();
            text.append(COMMAND_DELIMITER).append(args[i - 2]);
        }
        final String message = text.toString();

        mainHandler.post(() -> {
            CommandListener l = commandListener;
            if (l != null)
                l.parseCmdData(name, srcAlias, new ArgumentTokenizer(args), message);
        });
    }

    /** The arguments of a command one by one, empty ones included, where StringTokenizer would skip them. */
    private static final class ArgumentTokenizer extends StringTokenizer {
        private final String[] args;
        private int next;

        ArgumentTokenizer(String[] args) {
            super("");
            this.args = args;
        }

        @Override
        public boolean hasMoreTokens() {
            return next < args.length;
        }

        @Override
        public String nextToken() {
            if (next >= args.length)
                throw new NoSuchElementException();
            return args[next++];
        }

        @Override
        public int countTokens() {
            return args.length - next;
        }
    }

    /** items: srcAlias, data */
    private void handleBinary(Vector<CXC_CommandItem> items) {
        if (items.size() < 2)
            return;
        final byte[] data = items.get(1).getDataBuf();
        mainHandler.post(() -> {
            CommandListener l = commandListener;
            if (l != null)
                l.parseBinaryData(new ByteBuffer(data));
        });
    }

    // ---------------------------------------------------------------- requests

    private CxnetParser request(CxnetParser frame, int timeoutMs) {
        CXNETConnection conn = connection;
        if (conn == null)
            return null;
        int seq = nextSeq();
        frame.setSeq(seq);
        Pending pending = new Pending(conn, frame.getActionID(), frame.getIntOptions());
        pendingReplies.put(seq, pending);
        try {
            if (!conn.CXNETWrite(frame))
                return null;
            return pending.await(timeoutMs);
        } finally {
            pendingReplies.remove(seq);
        }
    }

    private void sendInBackground(final CxnetParser frame) {
        final CXNETConnection conn = connection;
        if (conn != null)
            startThread("CXNET-send", () -> conn.CXNETWrite(frame));
    }

    private boolean setComm(int type, String mid, String serverOpt) {
        CxnetParser frame = new CxnetParser(CxnetParser.ACTION_SET_COMM, type);
        frame.addString(mid != null ? mid : "");
        frame.addString(serverOpt != null ? serverOpt : "");
        CxnetParser reply = request(frame, REPLY_TIMEOUT_MS);
        return reply != null && reply.getActionID() == CxnetParser.ACTION_SET_COMM;
    }

    private void deleteComm(int type, String mid, boolean notifyServer) {
        if (notifyServer) {
            CxnetParser frame = new CxnetParser(CxnetParser.ACTION_DELETE_COMM, type);
            frame.addString(mid);
            // written here, so it goes out before a later join: the relay stops off the main thread
            CXNETConnection conn = connection;
            if (conn != null)
                conn.CXNETWrite(frame);
        }
        // a refresh still waiting for this relay gives up now
        failPending(null, CxnetParser.ACTION_REFRESH_WAIT, type);
    }

    private Vector<CXC_CommandItem> refreshWait(int type) {
        if (((type == TYPE_VIDEO) ? videoMid : audioMid) == null)
            return null;
        CxnetParser frame = new CxnetParser(CxnetParser.ACTION_REFRESH_WAIT, type);
        frame.addString(midOf(type));
        CxnetParser reply = request(frame, REFRESH_WAIT_TIMEOUT_MS);
        return (reply != null && reply.getActionID() == CxnetParser.ACTION_REFRESH_WAIT) ? reply.getItems() : null;
    }

    private String midOf(int type) {
        String mid = (type == TYPE_VIDEO) ? videoMid : audioMid;
        return (mid != null) ? mid : "";
    }

    private synchronized int nextSeq() {
        lastSeq = (lastSeq == Integer.MAX_VALUE) ? 1 : lastSeq + 1;
        return lastSeq;
    }

    /** Ends waiting requests with no reply: those on conn (any conn if null), of the action/options if action != 0. */
    private void failPending(CXNETConnection conn, int action, int options) {
        ArrayList<Pending> all;
        synchronized (pendingReplies) {
            all = new ArrayList<>(pendingReplies.values());
        }
        for (Pending p : all) {
            if ((conn == null || p.conn == conn) && (action == 0 || (p.action == action && p.options == options)))
                p.complete(null);
        }
    }

    private static void startThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** A request waiting for its reply. */
    private static class Pending {
        final CXNETConnection conn;
        final int action;
        final int options;
        private CxnetParser reply;
        private boolean done;

        Pending(CXNETConnection conn, int action, int options) {
            this.conn = conn;
            this.action = action;
            this.options = options;
        }

        synchronized void complete(CxnetParser reply) {
            this.reply = reply;
            done = true;
            notifyAll();
        }

        synchronized CxnetParser await(long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!done) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    break;
                try {
                    wait(left);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return reply;
        }
    }
}
