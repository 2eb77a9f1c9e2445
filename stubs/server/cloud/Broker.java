// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonObject;
import com.sysalor.cxs.net.CXC_CommandItem;
import com.sysalor.cxs.util.CXSError;
import com.sysalor.cxs.util.CxnetParser;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the cloud's CXNET broker (stubs/server, not the real service). Frames are
 * CxnetParser's: LOGIN checks the account and answers with the server
 * properties, LOGOUT ends the session, commands are pushed with seq 0. The relay: SET_COMM joins
 * the stream of a camera the user sees online (Camera), each REFRESH_WAIT is answered after one
 * frame interval with ["ACK", one video packet] or after 100 ms with ["ACK", five 20 ms audio
 * packets] (a bare ["ACK"] without a stream), TALKBACK goes to the camera of the joined audio.
 */
final class Broker {

    static final long REFRESH_WAIT_MS = 500;
    static final int AUDIO_PACKETS_PER_WAIT = 5;
    /** srcAlias of the commands the server itself sends (kick-out). */
    static final String SERVER_ALIAS = "cxs";
    /** intOptions of the video relay (2 is audio). */
    static final int VIDEO = 3;

    private final CloudServer server;
    private final Store store;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();   // device id -> camera
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "cloud-stand-in-timer");
        t.setDaemon(true);
        return t;
    });

    /** One client connection; username and sid are set while it is logged in. */
    private static final class Conn {
        final Socket socket;
        final DataOutputStream out;
        volatile String username;
        volatile String sid;
        volatile Camera.Video video;   // the joined relays
        volatile Camera.Audio audio;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void send(CxnetParser frame) {
            synchronized (out) {
                try {
                    frame.Write(out);
                } catch (IOException e) {
                    CloudServer.closeQuietly(socket);
                }
            }
        }
    }

    Broker(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void stop() {
        timer.shutdownNow();
    }

    /** Reads frames until the connection ends; the session ends with it. */
    void serve(Socket socket, InputStream in) throws IOException {
        Conn c = new Conn(socket);
        conns.add(c);
        DataInputStream din = new DataInputStream(in);
        try {
            while (true) {
                CxnetParser frame = new CxnetParser();
                frame.Read(din);
                handle(c, frame);
            }
        } catch (IOException end) {
            // closed by the peer
        } finally {
            conns.remove(c);
            endSession(c);
        }
    }

    private void handle(Conn c, CxnetParser f) {
        Vector<CXC_CommandItem> items = f.getItems();
        int action = f.getActionID();
        if (action == CxnetParser.ACTION_LOGIN) {
            login(c, f, items);
            return;
        }
        if (action == CxnetParser.ACTION_LOGOUT) {
            endSession(c);
            return;
        }
        if (c.username == null) {
            c.send(error(f.getSeq(), CXSError.NOT_LOGGED_IN));
            return;
        }
        switch (action) {
            case CxnetParser.ACTION_SET_COMM: {
                String mid = items.isEmpty() ? "" : items.get(0).toString();
                boolean ok;
                synchronized (store) {
                    Store.Camera cam = store.cameraByAlias(mid);
                    ok = cam != null && store.canSee(c.username, cam) && Store.isOnline(cam);
                    if (ok && f.getIntOptions() == VIDEO)
                        c.video = camera(cam).new Video();
                    else if (ok)
                        c.audio = camera(cam).new Audio();
                }
                c.send(ok ? reply(f, CxnetParser.ACTION_SET_COMM) : error(f.getSeq(), CXSError.TARGET_UNAVAILABLE));
                break;
            }
            case CxnetParser.ACTION_REFRESH_WAIT: {
                Camera.Video video = f.getIntOptions() == VIDEO ? c.video : null;
                Camera.Audio audio = f.getIntOptions() == VIDEO ? null : c.audio;
                long wait = video != null ? video.interval() : audio != null ? AUDIO_PACKETS_PER_WAIT * 20 : REFRESH_WAIT_MS;
                timer.schedule(() -> {
                    CxnetParser ack = reply(f, CxnetParser.ACTION_REFRESH_WAIT);
                    ack.addString("ACK");
                    if (video != null)
                        addPacket(ack, CXC_CommandItem.CXC_VIDEO_DATA, video.next());
                    for (int i = 0; audio != null && i < AUDIO_PACKETS_PER_WAIT; i++)
                        addPacket(ack, CXC_CommandItem.CXC_AUDIO_DATA, audio.next());
                    c.send(ack);
                }, wait, TimeUnit.MILLISECONDS);
                break;
            }
            case CxnetParser.ACTION_DELETE_COMM:
                if (f.getIntOptions() == VIDEO)
                    c.video = null;
                else
                    c.audio = null;
                break;
            case CxnetParser.ACTION_TALKBACK: {
                Camera.Audio joined = c.audio;
                Camera camera = joined != null ? joined.camera() : null;
                if (camera != null && items.size() > 1 && camera.alias().equals(items.get(0).toString()))
                    camera.hear(items.get(1).getDataBuf());
                break;
            }
            case CxnetParser.ACTION_KEEP_ALIVE:
                break;
            default:
                c.send(error(f.getSeq(), CXSError.UNKNOWN_ACTION));
        }
    }

    /** The streaming side of a camera, one per device. */
    Camera camera(Store.Camera cam) {
        return cameras.computeIfAbsent(cam.json.get("id").getAsString(), id -> new Camera(store, cam));
    }

    Camera camera(String deviceId) {
        synchronized (store) {
            Store.Camera cam = store.cameras.get(deviceId);
            return cam != null ? camera(cam) : null;
        }
    }

    private static void addPacket(CxnetParser frame, int type, byte[] packet) {
        frame.addItem(type, packet, 0, packet.length);
    }

    private void login(Conn c, CxnetParser f, Vector<CXC_CommandItem> items) {
        String user = items.size() > 0 ? items.get(0).toString() : "";
        String pwd = items.size() > 1 ? items.get(1).toString() : "";
        endSession(c);
        CxnetParser answer;
        synchronized (store) {
            JsonObject account = store.users.get(user);
            if (account == null) {
                answer = error(f.getSeq(), CXSError.UNKNOWN_USER);
            } else if (!account.get("password").getAsString().equals(pwd)) {
                answer = error(f.getSeq(), CXSError.INVALID_CREDENTIALS);
            } else {
                c.sid = store.newSession(user);
                c.username = user;
                answer = reply(f, CxnetParser.ACTION_LOGIN);
                for (Map.Entry<String, String> p : properties(c.sid, account).entrySet()) {
                    answer.addString(p.getKey());
                    answer.addString(p.getValue());
                }
            }
        }
        c.send(answer);
    }

    /** The server properties ServerManager.parseServerProperties reads, plus alias and fullName. */
    private Map<String, String> properties(String sid, JsonObject account) {
        String base = server.getUrl();
        String pages = base + "/pages/";
        Map<String, String> p = new LinkedHashMap<>();
        p.put("sid", sid);
        p.put("restAPIBaseUrlString", base + "/cxs/api");
        p.put("eventServerURLString", pages + "eventClip?token={{token}}&devid={{devId}}&eventid={{eventId}}");
        p.put("firmwareUpdateServerURLString", pages + "firmwareUpdate?lang={{lang}}&devId={{devId}}&curVersion={{currFirmwareVersion}}&systemModel={{systemModel}}");
        p.put("legalEULAURLString", pages + "eula?lang={{lang}}");
        p.put("legalTOSURLString", pages + "tos");
        p.put("premiumServiceInfoRequestURLString", pages + "premiumInfo");
        p.put("premiumServiceProductListURLString", pages + "premiumProducts?devId={{devId}}&platform={{platform}}");
        p.put("premiumServiceRegistrationURLString", pages + "premiumRegistration?devid={{devId}}&invoice={{transId}}&payment_type={{planType}}");
        p.put("userRegistrationURLString", pages + "register?login={{username}}&email={{email}}");
        p.put("forgotPasswordURLString", pages + "forgotPassword?lang={{lang}}");
        p.put("passwordResetURLString", pages + "passwordReset?lang={{lang}}");
        p.put("inviteFriendURLString", pages + "inviteFriend?lang={{lang}}");
        p.put("helpURLString", pages + "help");
        p.put("premiumMarketingURLString", pages + "premiumMarketing?lang={{lang}}");
        p.put("pushNotificationRegistrationURLString", base + PushApi.PATH + "?appname={{appName}}&appversion={{appVersion}}&deviceuid={{deviceUuid}}"
                + "&devicemodel={{deviceModel}}&devicetoken={{deviceToken}}&os={{os}}&user={{username}}");
        p.put("mediaConnectionLogTimeout", "15");
        p.put("alias", account.get("alias").getAsString());
        p.put("fullName", account.get("fullName").getAsString());
        return p;
    }

    private void endSession(Conn c) {
        if (c.sid != null) {
            synchronized (store) {
                store.sessions.remove(c.sid);
            }
        }
        c.sid = null;
        c.username = null;
    }

    // ---------------------------------------------------------------- pushes

    void push(String username, String srcAlias, String... nameAndArgs) {
        for (Conn c : conns) {
            if (username.equals(c.username)) {
                CxnetParser frame = new CxnetParser(CxnetParser.ACTION_COMMAND, 0);
                frame.addString(srcAlias);
                for (String s : nameAndArgs) frame.addString(s);
                c.send(frame);
            }
        }
    }

    void kickOut(String username) {
        push(username, SERVER_ALIAS, "kick-out");
        for (Conn c : conns)
            if (username.equals(c.username))
                endSession(c);
    }

    /** Status flags as CommandHandler reads them: bit 0x01 = offline. */
    void setCameraOnline(String deviceId, boolean online) {
        String alias;
        List<String> viewers;
        synchronized (store) {
            Store.Camera cam = store.cameras.get(deviceId);
            if (cam == null) throw new IllegalArgumentException("no camera " + deviceId);
            cam.json.getAsJsonObject("status").addProperty("online", online);
            alias = cam.json.get("alias").getAsString();
            viewers = store.viewers(cam);
        }
        for (String user : viewers)
            push(user, alias, "status", online ? "0" : "1");
    }

    /** Called with the store locked. */
    void reportDeviceInfo(Store.Camera cam) {
        for (String user : store.viewers(cam))
            push(user, cam.json.get("alias").getAsString(), "device-info", store.deviceFor(user, cam).toString());
    }

    // ---------------------------------------------------------------- frames

    private static CxnetParser reply(CxnetParser request, int action) {
        CxnetParser r = new CxnetParser(action, request.getIntOptions());
        r.setSeq(request.getSeq());
        return r;
    }

    private static CxnetParser error(int seq, int errorId) {
        CxnetParser r = new CxnetParser(CxnetParser.ACTION_ERROR, errorId);
        r.setSeq(seq);
        r.addString(CXSError.getErrorString(errorId));
        return r;
    }
}
