// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the cloud's data (stubs/server, not the real service): accounts, sessions, cameras
 * with their settings, UI settings, faces, the activity log and sent mails, all in memory. Loaded
 * from seed.json, then changed only by requests. Callers lock on the Store.
 */
public final class Store {

    /** A camera: its device JSON as the REST API shows it, plus what only the server knows. */
    static final class Camera {
        String owner;
        JsonObject json;
        JsonObject services = new JsonObject();
        JsonObject latestFirmware;
    }

    final Map<String, JsonObject> users = new LinkedHashMap<>();      // username -> account
    final Map<String, String> sessions = new HashMap<>();             // sid -> username
    final Map<String, Camera> cameras = new LinkedHashMap<>();        // device id -> camera
    final Map<String, JsonObject> uiSettings = new HashMap<>();       // username/deviceId -> settings
    final Map<String, Map<String, JsonObject>> faces = new HashMap<>(); // username -> id -> identity
    final Map<String, JsonObject> schedulers = new LinkedHashMap<>(); // scheduler id -> scheduler
    final Map<String, byte[]> faceImages = new HashMap<>();           // image id -> picture (FacesApi)
    final List<JsonObject> pushRegistrations = new ArrayList<>();     // push tokens as registered (PushApi)
    final List<JsonObject> activityLog = new ArrayList<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();     // event id -> event (EventsApi)
    final Map<String, JsonObject> highlightJobs = new HashMap<>();    // username -> reel being made (HighlightsApi)
    final List<String> mails = new ArrayList<>();                     // "to: subject"
    JsonArray emailListTemplate = new JsonArray();
    JsonObject products = new JsonObject();
    private int nextId = 100;

    static Store fromSeed(InputStream in) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Store store = new Store();
        store.emailListTemplate = seed.getAsJsonArray("emailLists");
        store.products = seed.getAsJsonObject("products");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            store.addUser(u.get("id").getAsString(), u.get("username").getAsString(), u.get("password").getAsString(),
                    u.get("email").getAsString(), u.has("fullName") ? u.get("fullName").getAsString() : "", u.getAsJsonArray("emailLists"));
        }
        if (seed.has("events"))
            for (JsonElement e : seed.getAsJsonArray("events"))
                store.events.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            Camera c = new Camera();
            c.owner = d.get("owner").getAsString();
            c.json = d.getAsJsonObject("device");
            if (d.has("services")) c.services = d.getAsJsonObject("services");
            c.latestFirmware = d.getAsJsonObject("latestFirmware");
            store.cameras.put(c.json.get("id").getAsString(), c);
        }
        if (seed.has("faces"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("faces").entrySet())
                for (JsonElement face : e.getValue().getAsJsonArray())
                    store.faces.computeIfAbsent(e.getKey(), k -> FacesApi.newLibrary())
                            .put(face.getAsJsonObject().get("id").getAsString(), face.getAsJsonObject());
        return store;
    }

    /** Adds an account; its email lists are the template's, subscribed where wanted lists one by name. */
    JsonObject addUser(String id, String username, String password, String email, String fullName, JsonArray wanted) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id != null ? id : "u-" + (nextId++));
        u.addProperty("username", username);
        u.addProperty("password", password);
        u.addProperty("email", email);
        u.addProperty("alias", username);
        u.addProperty("fullName", fullName);
        JsonArray lists = new JsonArray();
        for (JsonElement t : emailListTemplate) {
            JsonObject list = t.getAsJsonObject().deepCopy();
            if (wanted != null)
                for (JsonElement w : wanted)
                    if (w.getAsJsonObject().get("name").getAsString().equals(list.get("name").getAsString()))
                        list.add("subscribed", w.getAsJsonObject().get("subscribed"));
            lists.add(list);
        }
        u.add("emailLists", lists);
        users.put(username, u);
        return u;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newSession(String username) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, username);
        return sid;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values())
            if (u.get("email").getAsString().equalsIgnoreCase(email))
                return u;
        return null;
    }

    String aliasOf(String username) {
        JsonObject u = users.get(username);
        return u != null ? u.get("alias").getAsString() : username;
    }

    /** The user aliases a camera is shared with (settings.sharing.sharedWith). */
    static List<String> sharedWith(Camera c) {
        List<String> out = new ArrayList<>();
        JsonObject settings = c.json.getAsJsonObject("settings");
        JsonObject sharing = settings != null ? settings.getAsJsonObject("sharing") : null;
        if (sharing != null && sharing.has("sharedWith") && sharing.get("sharedWith").isJsonArray())
            for (JsonElement a : sharing.getAsJsonArray("sharedWith"))
                out.add(a.getAsString());
        return out;
    }

    boolean canSee(String username, Camera c) {
        return c.owner.equals(username) || sharedWith(c).contains(aliasOf(username));
    }

    /** Usernames that see a camera: its owner and the users it is shared with. */
    List<String> viewers(Camera c) {
        List<String> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            String name = u.get("username").getAsString();
            if (canSee(name, c)) out.add(name);
        }
        return out;
    }

    Camera cameraByAlias(String alias) {
        for (Camera c : cameras.values())
            if (c.json.get("alias").getAsString().equals(alias))
                return c;
        return null;
    }

    static boolean isOnline(Camera c) {
        JsonObject status = c.json.getAsJsonObject("status");
        return status != null && status.has("online") && status.get("online").getAsBoolean();
    }

    /** The device as one user sees it: with "mine" and the ownership block worked out for them. */
    JsonObject deviceFor(String username, Camera c) {
        JsonObject d = c.json.deepCopy();
        d.addProperty("mine", c.owner.equals(username));
        JsonObject owner = users.get(c.owner);
        JsonObject ownership = new JsonObject();
        ownership.addProperty("ownerId", owner.get("id").getAsString());
        ownership.addProperty("ownerUsername", c.owner);
        ownership.addProperty("ownerDisplayName", owner.get("fullName").getAsString());
        ownership.addProperty("shareCount", sharedWith(c).size());
        d.add("ownership", ownership);
        return d;
    }

    /** Merges a delta into target: objects key by key, anything else (values, arrays) replaced. */
    static void merge(JsonObject target, JsonObject delta) {
        for (Map.Entry<String, JsonElement> e : delta.entrySet()) {
            JsonElement old = target.get(e.getKey());
            if (e.getValue().isJsonObject() && old != null && old.isJsonObject())
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else if (e.getValue().isJsonNull())
                target.remove(e.getKey());
            else
                target.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    // ---------------------------------------------------------------- read access for tests

    /** A copy of a device's JSON (as its owner sees it), or null. */
    public synchronized JsonObject device(String deviceId) {
        Camera c = cameras.get(deviceId);
        return c != null ? deviceFor(c.owner, c) : null;
    }

    /** A copy of an account (username, password, email, alias, fullName, emailLists), or null. */
    public synchronized JsonObject user(String username) {
        JsonObject u = users.get(username);
        return u != null ? u.deepCopy() : null;
    }

    /** A copy of a user's UI settings for a device ({} when none were saved). */
    public synchronized JsonObject uiSettings(String username, String deviceId) {
        JsonObject s = uiSettings.get(username + "/" + deviceId);
        return s != null ? s.deepCopy() : new JsonObject();
    }

    /** Replaces a user's UI settings for a device. */
    public synchronized void setUiSettings(String username, String deviceId, JsonObject settings) {
        uiSettings.put(username + "/" + deviceId, settings.deepCopy());
    }

    /** Sets how important the firmware offered to a camera is: NORMAL, IMPORTANT or CRITICAL. */
    public synchronized void setUpgradeImportance(String deviceId, String level) {
        cameras.get(deviceId).latestFirmware.addProperty("importanceLevel", level);
    }

    /** Number of open sessions of a user. */
    public synchronized int sessionCount(String username) {
        int n = 0;
        for (String u : sessions.values())
            if (u.equals(username)) n++;
        return n;
    }

    /** A copy of a recorded event or highlight reel (with its sharedPublic, shareCode), or null. */
    public synchronized JsonObject event(String eventId) {
        JsonObject e = events.get(eventId);
        return e != null ? e.deepCopy() : null;
    }

    /** Copies of the schedulers the server holds for a device, oldest first. */
    public synchronized List<JsonObject> schedulers(String deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : schedulers.values())
            if (s.get("deviceId").getAsString().equals(deviceId)) out.add(s.deepCopy());
        return out;
    }

    /** A copy of a user's face identities (the unknown-faces one included), in order. */
    public synchronized List<JsonObject> faces(String username) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : faces.getOrDefault(username, new HashMap<>()).values())
            out.add(f.deepCopy());
        return out;
    }

    /** The push tokens registered for a user alias, oldest first. */
    public synchronized List<String> pushTokens(String alias) {
        List<String> out = new ArrayList<>();
        for (JsonObject reg : pushRegistrations)
            if (reg.get("user").getAsString().equals(alias))
                out.add(reg.get("deviceToken").getAsString());
        return out;
    }

    /** Mails the server has "sent", each "to: subject". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }
}
