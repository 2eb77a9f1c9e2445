// STAND-IN camera for tests and local runs (stubs/server), not a real device.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for a camera in set-up mode (stubs/server, not a real device). start() opens its access
 * point: a small HTTP server for http://10.68.68.22, which runs reach through the JVM's HTTP proxy
 * setting (http.proxyHost/http.proxyPort = 127.0.0.1 and getPort()), answering the /goform
 * detection requests and the set-up API. reply() is its set-up logic, which a
 * BLE transport may use too. It keeps what it is told (name, time zone, Wi-Fi, owner); once the
 * owner's credentials check out in the cloud's Store, it registers itself there as their camera.
 */
public final class ApCamera {

    /** The networks around the camera: SSID, signal in percent, security protocol ("NONE" is open). */
    private static final String[][] NETWORKS = {{"Home", "80", "WPA2PSK"}, {"Cafe", "35", "NONE"}};

    private final CloudServer cloud;
    private final String id;
    private final String model;
    private final String systemModel;
    private String name;
    private String timeZone = "UTC";
    private String ssid;
    private String wifiPassword;
    private String owner;
    private ServerSocket serverSocket;

    /** id: its device id in the cloud; model: e.g. "LynxSolar"; systemModel: e.g. "Imogen-AIT8328-III". */
    public ApCamera(CloudServer cloud, String id, String model, String systemModel) {
        this.cloud = cloud;
        this.id = id;
        this.model = model;
        this.systemModel = systemModel;
    }

    /** Opens the access point's HTTP server on a free port of 127.0.0.1. */
    public ApCamera start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "ap-camera-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** The Wi-Fi network and password it was given, "ssid/password", or null. */
    public synchronized String wifi() {
        return ssid == null ? null : ssid + "/" + wifiPassword;
    }

    /**
     * Answers one set-up call, named by its path as the app sends it (e.g. "setup/info"), with its
     * JSON body or null: {"statusCode":int,"body":json}, errors as {"errors":[{"code","descr"}]}.
     */
    public synchronized JsonObject reply(String path, JsonObject body) {
        JsonObject out = new JsonObject();
        switch (path) {
            case "setup/check":
                out.addProperty("check", owner == null);
                break;
            case "setup/info":
                out.addProperty("deviceModel", model);
                out.addProperty("systemModel", systemModel);
                out.addProperty("partnerId", "TendSecure");
                out.addProperty("serverDomain", cloud.getUrl());
                break;
            case "setup/device/settings":
                if (body == null) {
                    out.addProperty("name", name);
                    out.addProperty("timeZone", timeZone);
                } else {
                    name = str(body, "name", name);
                    timeZone = str(body, "timeZone", timeZone);
                }
                break;
            case "setup/device/visibleWifi":
                out.addProperty("current", ssid);
                JsonArray list = new JsonArray();
                for (String[] n : NETWORKS) {
                    JsonObject w = new JsonObject();
                    w.addProperty("ssid", n[0]);
                    w.addProperty("strength", Integer.parseInt(n[1]));
                    w.addProperty("secure", !n[2].equals("NONE"));
                    w.addProperty("securityProtocol", n[2]);
                    list.add(w);
                }
                out.add("list", list);
                break;
            case "setup/device/wifi":
                if (str(body, "ssid", "").isEmpty())
                    return error(400, "field-required", "ssid is required");
                ssid = str(body, "ssid", "");
                wifiPassword = str(body, "password", "");
                break;
            case "setup/owner/do/create":   // over the access point
            case "setup/owner/do/signup":   // over BLE
            case "setup/owner/do/login": {
                String user = str(body, "username", "");
                Store store = cloud.getStore();
                synchronized (store) {
                    if (!path.endsWith("login")) {
                        if (store.users.containsKey(user))
                            return error(400, "username-exists", "the username is taken");
                        store.addUser(null, user, str(body, "password", ""), str(body, "email", ""), "",
                                body.has("emailLists") ? body.getAsJsonArray("emailLists") : null);
                    }
                    JsonObject account = store.users.get(user);
                    if (account == null || !account.get("password").getAsString().equals(str(body, "password", "")))
                        return error(400, "invalid-credential", "wrong username or password");
                    owner = user;
                    register(store);
                }
                break;
            }
            default:
                return error(404, "not-found", path);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", 200);
        reply.add("body", out);
        return reply;
    }

    /** Puts this camera into the cloud as the owner's, online, with its name, time zone and Wi-Fi. */
    private void register(Store store) {
        Store.Camera c = new Store.Camera();
        c.owner = owner;
        c.json = JsonParser.parseString("{status:{online:true,upgradeInProgress:false},hw:{brand:'Tend',fwVersion:'1.0.0'},"
                + "net:{eth:{}},cap:{cam:{resList:[{w:1280,h:720,id:'720p',descr:'HD'}],fpsMin:1,fpsMax:15,"
                + "codecList:['H264'],motion:true,rtp:false,p2pDirect:false},mic:{},spk:{},lightList:[]},"
                + "settings:{sharing:{hidden:false,sharedWith:[]}}}").getAsJsonObject();
        c.json.addProperty("id", id);
        c.json.addProperty("alias", owner + ":" + id);
        c.json.getAsJsonObject("hw").addProperty("model", model);
        c.json.getAsJsonObject("net").getAsJsonObject("eth").addProperty("wifiName", ssid);
        c.json.getAsJsonObject("settings").addProperty("displayName", name != null ? name : model);
        c.json.getAsJsonObject("settings").addProperty("timeZone", timeZone);
        store.cameras.put(id, c);
    }

    // ---------------------------------------------------------------- the access point's HTTP

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket s = serverSocket.accept()) {
                CloudServer.Request r = CloudServer.readRequest(new BufferedInputStream(s.getInputStream()));
                if (r != null)
                    answer(r, s.getOutputStream());
            } catch (IOException | RuntimeException ignored) {
                // closed, the peer went away, or a body that is not JSON
            }
        }
    }

    private void answer(CloudServer.Request r, OutputStream out) throws IOException {
        int status = 200;
        String type = "text/plain";
        String text;
        if (r.path.startsWith("/goform/")) {   // getSystemSettings, or getOemInfo with lower-case keys
            String keys = r.query.keySet().toString().toLowerCase();
            text = keys.contains("systemversion") ? "systemModel:" + systemModel + "\nsystemVersion:1.0\n"
                    : keys.contains("longbrandname") ? "brandName:Tend\nlongBrandName:Tend " + model + "\n"
                    : keys.contains("partnerid") ? "partnerId:TendSecure\n" : "";
        } else {
            JsonObject reply = reply(r.path.substring(1), r.body.isEmpty() ? null : JsonParser.parseString(r.body).getAsJsonObject());
            status = reply.get("statusCode").getAsInt();
            JsonElement body = reply.get("body");
            if (status == 200 && body.getAsJsonObject().has("list"))   // signal in bars 1-5 over the access point
                for (JsonElement w : body.getAsJsonObject().getAsJsonArray("list"))
                    w.getAsJsonObject().addProperty("strength", 1 + w.getAsJsonObject().get("strength").getAsInt() / 25);
            type = "application/json;charset=UTF-8";
            text = body.toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static JsonObject error(int status, String code, String descr) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("descr", descr);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", status);
        reply.add("body", body);
        return reply;
    }

    private static String str(JsonObject o, String key, String otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : otherwise;
    }
}
