// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for sharing (stubs/server, not the real service). Who sees a camera is its
 * settings.sharing.sharedWith (changed through PUT /devices/{id}/settings). The app learns it only
 * from the CXNET "share-list", as REST settings don't carry sharedWith to it: that is pushed with
 * each device list (GET /devices) and with GET /devices/userAccessForAllDevices, which lists the
 * same as UserAccess entries of the user's own cameras. GET /friends lists the users the user's
 * cameras are shared with, and those who share a camera with the user. Invitations (POST /share/invite, the app's, and POST
 * /devices/{id}/do/sendUserInvitation) "mail" each address.
 */
final class SharingApi {

    private static final String JSON = "application/json;charset=UTF-8";
    private static final Pattern SEND_INVITATION = Pattern.compile("/devices/([^/]+)/do/sendUserInvitation");

    private SharingApi() {
    }

    /** The answer to a sharing request, or null when the request is not one. Called with the store locked. */
    static CloudServer.Response handle(CloudServer server, Store store, String user, String method, String path, JsonObject body) {
        if (method.equals("GET") && path.equals("/devices/userAccessForAllDevices")) {
            JsonArray items = new JsonArray();
            for (Store.Camera cam : store.cameras.values()) {
                if (!cam.owner.equals(user)) continue;
                String id = cam.json.get("id").getAsString();
                for (String alias : Store.sharedWith(cam)) {
                    JsonObject access = new JsonObject();
                    access.addProperty("id", id + "/" + alias);
                    access.addProperty("deviceId", id);
                    access.addProperty("userId", idOfAlias(store, alias));
                    access.addProperty("accessType", "live");
                    access.addProperty("status", "Active");
                    items.add(access);
                }
            }
            pushShareList(server, store, user);
            JsonObject out = new JsonObject();
            out.add("items", items);
            return new CloudServer.Response(200, JSON, out.toString());
        }
        if (method.equals("GET") && path.equals("/friends")) {   // the users it shares with, and those who share with it
            Set<String> aliases = new LinkedHashSet<>();
            for (Store.Camera cam : store.cameras.values()) {
                if (cam.owner.equals(user))
                    aliases.addAll(Store.sharedWith(cam));
                else if (store.canSee(user, cam))
                    aliases.add(store.aliasOf(cam.owner));
            }
            JsonArray items = new JsonArray();
            for (JsonObject u : store.users.values()) {
                if (!aliases.contains(u.get("alias").getAsString())) continue;
                JsonObject friend = new JsonObject();
                for (String k : new String[]{"id", "alias", "fullName", "email"})
                    friend.add(k, u.get(k));
                items.add(friend);
            }
            JsonObject out = new JsonObject();
            out.add("items", items);
            return new CloudServer.Response(200, JSON, out.toString());
        }
        if (method.equals("POST") && path.equals("/share/invite")) {   // {"emails":[...],"note","camAlias"}
            List<String> emails = new ArrayList<>();
            if (body.has("emails") && body.get("emails").isJsonArray())
                for (JsonElement e : body.getAsJsonArray("emails")) emails.add(e.getAsString());
            Store.Camera cam = body.has("camAlias") ? store.cameraByAlias(body.get("camAlias").getAsString()) : null;
            return invite(store, user, emails, cam);
        }
        Matcher m = SEND_INVITATION.matcher(path);
        if (method.equals("POST") && m.matches()) {   // UserInvitation {emailAddress, note, accessType, ...}
            Store.Camera cam = store.cameras.get(m.group(1));
            if (cam == null)
                return Rest.error(404, "device-not-found", "id", "no device " + m.group(1));
            List<String> emails = new ArrayList<>();
            if (body.has("emailAddress")) emails.add(body.get("emailAddress").getAsString());
            return invite(store, user, emails, cam);
        }
        return null;
    }

    /**
     * Pushes the user the CXNET "share-list" of their cameras, one "camAlias[,userAlias...]" line
     * each. Called with the store locked, with every device list and user-access list it serves.
     */
    static void pushShareList(CloudServer server, Store store, String user) {
        StringBuilder lines = new StringBuilder();
        for (Store.Camera cam : store.cameras.values()) {
            if (!cam.owner.equals(user)) continue;
            lines.append(lines.length() > 0 ? "\n" : "").append(cam.json.get("alias").getAsString());
            for (String alias : Store.sharedWith(cam))
                lines.append(',').append(alias);
        }
        if (lines.length() > 0)
            server.push(user, Broker.SERVER_ALIAS, "share-list", lines.toString());
    }

    /** Mails each address an invitation to see one of the user's cameras (or just to join). */
    private static CloudServer.Response invite(Store store, String user, List<String> emails, Store.Camera cam) {
        if (emails.isEmpty())
            return Rest.error(400, "field-required", "emails", "an e-mail address is required");
        if (cam != null && !cam.owner.equals(user))
            return Rest.error(403, "not-owner", "camAlias", "only the owner shares a camera");
        String from = store.users.get(user).get("fullName").getAsString();
        String what = cam != null ? " to see " + cam.json.getAsJsonObject("settings").get("displayName").getAsString() : "";
        for (String email : emails)
            store.mails.add(email + ": " + (from.isEmpty() ? user : from) + " invites you" + what);
        return new CloudServer.Response(200, JSON, "{}");
    }

    private static String idOfAlias(Store store, String alias) {
        for (JsonObject u : store.users.values())
            if (u.get("alias").getAsString().equals(alias))
                return u.get("id").getAsString();
        return alias;
    }
}
