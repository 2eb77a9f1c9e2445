// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the cloud's REST API and web pages (stubs/server, not the real service). JSON as
 * the SDK reads it: only 200 is success,
 * errors are {"errors":[{"code","field","descr"}]} (faces: {"reason"}), and /cxs/api needs
 * "Authorization: RenrizaSession <sid>" (a sid from the broker's LOGIN) except sign-up and forgot*.
 */
final class Rest {

    private static final String API = "/cxs/api";
    private static final String JSON = "application/json;charset=UTF-8";

    /** The url.json keys the app asks for (MobilePageUrlsManager), with their page titles. */
    private static final String[][] URL_PAGES = {
            {"mobileDvr", "Events"}, {"mobileDvrPlayEvent", "Event"}, {"mobileDvrEvents", "Events"},
            {"mobileServices", "Services"}, {"tendSupport", "Support"}, {"releaseNotes", "Release notes"},
            {"lynxProProductSupport", "Lynx Pro support"}, {"lynxIndoorProductSupport", "Lynx Indoor support"},
            {"lynxIndoor2ProductSupport", "Lynx Indoor 2 support"}, {"lynxSolarProductSupport", "Lynx Solar support"},
            {"stuartProductSupport", "Stuart support"}, {"flexiProductSupport", "Flexi support"},
            {"minionProductSupport", "Minion support"}, {"flexiSetupVideo", "Flexi set-up video"},
            {"stuartSetupVideo", "Stuart set-up video"}, {"minionSetupVideo", "Minion set-up video"}};
    /** Pages: name -> title; the url.json pages and those the server properties name (Broker). */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();
    static {
        String[][] others = {
                {"eventClip", "Event clip"}, {"firmwareUpdate", "Firmware update"},
                {"eula", "End user licence agreement"}, {"tos", "Terms of service"}, {"premiumInfo", "Premium services"},
                {"premiumProducts", "Premium products"}, {"premiumRegistration", "Premium registration"},
                {"register", "Register"}, {"forgotPassword", "Forgot password"}, {"passwordReset", "Reset password"},
                {"inviteFriend", "Invite a friend"}, {"help", "Help"}, {"premiumMarketing", "Premium"},
                {"pushRegistration", "Push registration"}};
        for (String[] p : URL_PAGES) PAGES.put(p[0], p[1]);
        for (String[] p : others) PAGES.put(p[0], p[1]);
    }
    /** url.json entries: key -> {params, routeParams}; the route part goes after '#'. */
    private static final String[][] URL_PARAMS = {
            {"mobileDvr", "appVersion,partnerId,locale", "filterModel"},
            {"mobileDvrPlayEvent", "appVersion,partnerId,locale", "eventId"},
            {"mobileDvrEvents", "appVersion,partnerId,locale", "filterModel"},
            {"mobileServices", "partnerId,locale", ""},
            {"releaseNotes", "locale", ""}};

    private final CloudServer server;
    private final Store store;
    private final AudioApi audio;
    private final EventsApi events;
    private final HighlightsApi highlights;
    private final SchedulersApi schedulers;
    private final FacesApi facesApi;
    private final PushApi pushApi;

    Rest(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        this.audio = new AudioApi(store);
        this.events = new EventsApi(server, store);
        this.highlights = new HighlightsApi(server, store);
        this.schedulers = new SchedulersApi(store);
        this.facesApi = new FacesApi(store);
        this.pushApi = new PushApi(store);
    }

    CloudServer.Response handle(CloudServer.Request r) {
        synchronized (store) {
            if (r.path.equals("/app/c/url.json"))
                return r.method.equals("GET") ? ok(urlJson()) : error(405, "method-not-allowed", null, r.method);
            Matcher dvr = match("/pages/(mobileDvr|mobileDvrEvents|mobileDvrPlayEvent)", r.path);
            if (dvr != null && r.method.equals("GET"))
                return events.page(r, dvr.group(1));
            if (r.path.startsWith("/media/"))
                return r.path.startsWith("/media/music/") ? highlights.preview(r.path) : events.media(r);
            if (r.path.startsWith("/pages/"))
                return page(r);
            if (r.path.startsWith(PushApi.PATH))
                return pushApi.handle(r);
            if (!r.path.startsWith(API + "/"))
                return error(404, "not-found", null, r.path);
            String path = r.path.substring(API.length());
            JsonObject body = parse(r.body);

            switch (r.method + " " + path) {
                case "POST /auth/signup": return signup(body);
                case "POST /auth/forgotPassword/initiate": return forgotPassword(body);
                case "POST /auth/forgotUsername/initiate": return forgotUsername(body);
                default: break;
            }

            String auth = r.headers.get("authorization");
            String sid = auth != null && auth.startsWith("RenrizaSession ") ? auth.substring("RenrizaSession ".length()).trim() : null;
            String user = sid != null ? store.sessions.get(sid) : null;
            if (user == null)
                return error(401, "not-logged-in", null, "no valid session");
            JsonObject account = store.users.get(user);
            CloudServer.Response faces = facesApi.handle(r, path, user);
            if (faces != null)
                return faces;

            Matcher m;
            switch (r.method + " " + path) {
                case "POST /auth/changePassword":
                    if (!account.get("password").getAsString().equals(str(body, "oldPassword")))
                        return error(400, "wrong-password", "oldPassword", "the old password does not match");
                    if (str(body, "newPassword").isEmpty())
                        return error(400, "field-required", "newPassword", "a new password is required");
                    account.addProperty("password", str(body, "newPassword"));
                    return ok(new JsonObject());
                case "GET /users/self":
                    return ok(self(account));
                case "PUT /users/self":
                    if (!str(body, "email").isEmpty()) account.addProperty("email", str(body, "email"));
                    return ok(self(account));
                case "GET /users/self/emailLists":
                    return ok(items(account.getAsJsonArray("emailLists")));
                case "GET /devices":
                    SharingApi.pushShareList(server, store, user);
                    return ok(deviceList(user, r.query));
                case "GET /services/subscription/change/user/availProducts":
                    return ok(availProducts(user));
                case "GET /faces/identities":
                    return ok(items(new JsonArray(), faces(user).values()));
                case "POST /faces/identities": {
                    if (str(body, "label").isEmpty())
                        return faceError(400, "a label is required");
                    JsonObject face = new JsonObject();
                    face.addProperty("id", store.newId("face-"));
                    face.addProperty("label", str(body, "label"));
                    face.add("notification", body.has("notification") ? body.get("notification") : new JsonObject());
                    face.add("imageIds", new JsonArray());
                    faces(user).put(face.get("id").getAsString(), face);
                    return ok(face);
                }
                case "POST /activityLog/entries":
                    body.addProperty("receivedBy", user);
                    store.activityLog.add(body);
                    return ok(new JsonObject());
                default:
                    break;
            }

            CloudServer.Response more = SharingApi.handle(server, store, user, r.method, path, body);
            if (more == null)
                more = FirmwareApi.handle(server, store, user, r.method, path);
            if (more != null)
                return more;
            if ((m = match("/users/self/emailLists/([^/]+)", path)) != null && r.method.equals("PUT")) {
                for (JsonElement e : account.getAsJsonArray("emailLists")) {
                    JsonObject list = e.getAsJsonObject();
                    if (list.get("name").getAsString().equals(m.group(1))) {
                        if (body.has("subscribed")) list.add("subscribed", body.get("subscribed"));
                        return ok(list);
                    }
                }
                return error(404, "not-found", "name", "no email list " + m.group(1));
            }
            if ((m = match("/events/([^/]+)", path)) != null)
                return events.event(r.method, user, m.group(1), body);
            if (path.startsWith("/highlights/"))
                return highlights.handle(r.method + " " + path, user, body);
            if ((m = match("/devices/([^/]+)/audio/player/do/play", path)) != null && r.method.equals("POST"))
                return audio.play(user, m.group(1), body);
            if ((m = match("/devices/([^/]+)(/settings|/hw/firmwareInfo)?", path)) != null
                    || (m = match("/services/forDevice/([^/]+)(/statusFull)", path)) != null
                    || (m = match("/uiSettings/devices/([^/]+)()", path)) != null) {
                Store.Camera cam = store.cameras.get(m.group(1));
                if (cam == null || !store.canSee(user, cam))
                    return error(404, "device-not-found", "id", "no device " + m.group(1));
                return device(r.method, path, m.group(2) == null ? "" : m.group(2), user, cam, body);
            }
            if ((m = match("/faces/identities/([^/]+)", path)) != null) {
                JsonObject face = faces(user).get(m.group(1));
                if (face == null)
                    return faceError(404, "no identity " + m.group(1));
                switch (r.method) {
                    case "GET": return ok(face);
                    case "PUT": Store.merge(face, body); face.addProperty("id", m.group(1)); return ok(face);
                    case "DELETE": faces(user).remove(m.group(1)); return ok(new JsonObject());
                    default: break;
                }
            }
            if (path.equals("/schedulers") || path.startsWith("/schedulers/"))
                return schedulers.handle(r.method, path, r.query, body, user);
            return error(404, "not-found", null, r.method + " " + path);
        }
    }

    // ---------------------------------------------------------------- account

    private CloudServer.Response signup(JsonObject body) {
        for (String field : new String[]{"username", "password", "email"})
            if (str(body, field).isEmpty())
                return error(400, "field-required", field, field + " is required");
        String username = str(body, "username");
        if (store.users.containsKey(username))
            return error(400, "username-exists", "username", "the username is taken");
        JsonObject u = store.addUser(null, username, str(body, "password"), str(body, "email"), "",
                body.has("emailLists") && body.get("emailLists").isJsonArray() ? body.getAsJsonArray("emailLists") : null);
        for (Map.Entry<String, JsonElement> e : body.entrySet())   // other contact info, kept as sent
            if (!u.has(e.getKey())) u.add(e.getKey(), e.getValue());
        store.mails.add(str(body, "email") + ": Welcome, " + username);
        return ok(new JsonObject());
    }

    private CloudServer.Response forgotPassword(JsonObject body) {
        JsonObject u = store.users.get(str(body, "username"));
        if (u == null || (!str(body, "email").isEmpty() && !u.get("email").getAsString().equalsIgnoreCase(str(body, "email"))))
            return error(404, "user-not-found", "username", "no account with that username and email");
        store.mails.add(u.get("email").getAsString() + ": Reset your password, " + u.get("username").getAsString());
        return ok(new JsonObject());
    }

    private CloudServer.Response forgotUsername(JsonObject body) {
        JsonObject u = store.userByEmail(str(body, "email"));
        if (u == null)
            return error(404, "email-not-found", "email", "no account with that email");
        store.mails.add(u.get("email").getAsString() + ": Your username is " + u.get("username").getAsString());
        return ok(new JsonObject());
    }

    private static JsonObject self(JsonObject account) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "username", "alias", "email", "fullName"})
            o.add(k, account.get(k));
        return o;
    }

    // ---------------------------------------------------------------- devices and services

    private JsonObject deviceList(String user, Map<String, String> q) {
        boolean lightweight = "true".equals(q.get("lightweight"));
        JsonArray list = new JsonArray();
        for (Store.Camera c : store.cameras.values()) {
            if (!store.canSee(user, c)) continue;
            boolean mine = c.owner.equals(user);
            if ("true".equals(q.get("onlineOnly")) && !Store.isOnline(c)) continue;
            if ("true".equals(q.get("mineOnly")) && !mine) continue;
            if ("true".equals(q.get("friendsOnly")) && mine) continue;
            JsonObject d = store.deviceFor(user, c);
            if (lightweight) {
                JsonObject light = new JsonObject();
                for (String k : new String[]{"id", "alias", "mine", "status"}) light.add(k, d.get(k));
                d = light;
            }
            list.add(d);
        }
        return items(list);
    }

    private CloudServer.Response device(String method, String path, String sub, String user, Store.Camera cam, JsonObject body) {
        String id = cam.json.get("id").getAsString();
        boolean owner = cam.owner.equals(user);
        switch (method + " " + (path.startsWith("/devices/") ? "dev" : path.startsWith("/services/") ? "svc" : "ui") + sub) {
            case "GET dev":
                return ok(store.deviceFor(user, cam));
            case "GET dev/settings":
                return ok(cam.json.getAsJsonObject("settings"));
            case "PUT dev/settings":
                Store.merge(cam.json.getAsJsonObject("settings"), body);
                if (body.has("cam") && body.getAsJsonObject("cam").has("viewState"))
                    server.reportDeviceInfo(cam);   // the camera turned its view and reports it
                return ok(new JsonObject());
            case "DELETE dev":
                if (owner) {
                    store.cameras.remove(id);
                } else {   // a shared camera: leave the share
                    JsonArray left = new JsonArray();
                    for (String alias : Store.sharedWith(cam))
                        if (!alias.equals(store.aliasOf(user))) left.add(alias);
                    cam.json.getAsJsonObject("settings").getAsJsonObject("sharing").add("sharedWith", left);
                }
                return ok(new JsonObject());
            case "GET dev/hw/firmwareInfo": {
                JsonObject info = new JsonObject();
                String current = cam.json.getAsJsonObject("hw").get("fwVersion").getAsString();
                info.addProperty("currentVersion", current);
                JsonObject latest = cam.latestFirmware;
                if (latest != null && !latest.get("version").getAsString().equals(current)) {
                    JsonObject up = latest.deepCopy();
                    up.addProperty("releaseNotesUrl", server.getUrl() + "/pages/releaseNotes");   // the app adds ?deviceId=..
                    info.add("upgradeAvailable", up);
                }
                return ok(info);
            }
            case "GET svc/statusFull": {
                JsonObject status = new JsonObject();
                status.addProperty("deviceId", id);
                status.add("current", cam.services.deepCopy());
                return ok(status);
            }
            case "GET ui":
                return ok(uiSettings(user, id));
            case "POST ui":
                Store.merge(uiSettings(user, id), body);
                return ok(uiSettings(user, id));
            default:
                return error(405, "method-not-allowed", null, method + " " + path);
        }
    }

    /** {"<category>":[Product]}; each product lists the user's own cameras as deviceIds. */
    private JsonObject availProducts(String user) {
        JsonArray mine = new JsonArray();
        for (Store.Camera c : store.cameras.values())
            if (c.owner.equals(user)) mine.add(c.json.get("id").getAsString());
        JsonObject out = store.products.deepCopy();
        for (Map.Entry<String, JsonElement> category : out.entrySet())
            for (JsonElement p : category.getValue().getAsJsonArray())
                p.getAsJsonObject().add("deviceIds", mine.deepCopy());
        return out;
    }

    private JsonObject uiSettings(String user, String deviceId) {
        return store.uiSettings.computeIfAbsent(user + "/" + deviceId, k -> new JsonObject());
    }

    private Map<String, JsonObject> faces(String user) {
        return store.faces.computeIfAbsent(user, k -> FacesApi.newLibrary());
    }

    // ---------------------------------------------------------------- pages

    private JsonObject urlJson() {
        JsonObject out = new JsonObject();
        for (String[] page : URL_PAGES) {
            String key = page[0];
            String params = "locale", route = "";
            for (String[] p : URL_PARAMS)
                if (p[0].equals(key)) { params = p[1]; route = p[2]; }
            JsonObject entry = new JsonObject();
            entry.addProperty("urlPattern", server.getUrl() + "/pages/" + key + "{{params}}" + (route.isEmpty() ? "" : "#{{routeParams}}"));
            entry.add("params", array(params));
            entry.add("routeParams", array(route));
            entry.addProperty("descr", page[1]);
            out.add(key, entry);
        }
        return out;
    }

    private CloudServer.Response page(CloudServer.Request r) {
        String name = r.path.substring("/pages/".length());
        String title = PAGES.get(name);
        if (title == null || !r.method.equals("GET"))
            return new CloudServer.Response(404, "text/html;charset=UTF-8", "<html><body><h1>Not found</h1></body></html>");
        StringBuilder html = new StringBuilder("<html><head><title>").append(esc(title)).append("</title></head><body><h1>")
                .append(esc(title)).append("</h1><p>Stand-in page of the local test cloud.</p><ul>");
        for (Map.Entry<String, String> q : r.query.entrySet())
            html.append("<li>").append(esc(q.getKey())).append(" = ").append(esc(q.getValue())).append("</li>");
        return new CloudServer.Response(200, "text/html;charset=UTF-8", html.append("</ul></body></html>").toString());
    }

    // ---------------------------------------------------------------- helpers

    static CloudServer.Response error(int status, String code, String field, String descr) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        if (field != null) e.addProperty("field", field);
        e.addProperty("descr", descr);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new CloudServer.Response(status, JSON, body.toString());
    }

    private static CloudServer.Response faceError(int status, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("reason", reason);
        return new CloudServer.Response(status, JSON, body.toString());
    }

    private static CloudServer.Response ok(JsonObject body) {
        return new CloudServer.Response(200, JSON, body.toString());
    }

    private static JsonObject items(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("items", list.deepCopy());
        return o;
    }

    private static JsonObject items(JsonArray list, Iterable<JsonObject> values) {
        for (JsonObject v : values) list.add(v);
        return items(list);
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonArray array(String commaList) {
        JsonArray a = new JsonArray();
        for (String s : commaList.split(","))
            if (!s.isEmpty()) a.add(s);
        return a;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
