// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * STAND-IN for the cloud's schedulers: rules per camera, such
 * as the motion-notification filter, kept as the SDK sends them (Scheduler JSON). GET
 * /schedulers?deviceId= -> {"list":[..]}, POST /schedulers adds, GET / POST (update, a merge) /
 * DELETE /schedulers/{id}. The server gives each its id and lastModTime (ISO-8601 UTC, millis).
 */
final class SchedulersApi {

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Store store;

    SchedulersApi(Store store) {
        this.store = store;
    }

    /** path is "/schedulers" or "/schedulers/{id}"; the caller holds the Store's lock. */
    CloudServer.Response handle(String method, String path, Map<String, String> query, JsonObject body, String user) {
        String id = path.startsWith("/schedulers/") ? path.substring("/schedulers/".length()) : null;
        JsonObject sched = id != null ? store.schedulers.get(id) : null;
        if (id != null && (sched == null || !visible(user, sched.get("deviceId").getAsString())))
            return Rest.error(404, "scheduler-not-found", "id", "no scheduler " + id);

        switch (method + (id == null ? " list" : " one")) {
            case "GET list": {
                String deviceId = query.get("deviceId");
                if (!visible(user, deviceId))
                    return Rest.error(404, "device-not-found", "deviceId", "no device " + deviceId);
                JsonArray list = new JsonArray();
                for (JsonObject s : store.schedulers.values())
                    if (s.get("deviceId").getAsString().equals(deviceId)) list.add(s.deepCopy());
                JsonObject out = new JsonObject();
                out.add("list", list);
                return ok(out);
            }
            case "POST list":
                if (!visible(user, Rest.str(body, "deviceId")))
                    return Rest.error(404, "device-not-found", "deviceId", "no device " + Rest.str(body, "deviceId"));
                sched = body;
                id = store.newId("sched-");
                store.schedulers.put(id, sched);
                break;
            case "GET one":
                return ok(sched.deepCopy());
            case "POST one": {
                JsonElement deviceId = sched.get("deviceId");
                Store.merge(sched, body);
                sched.add("deviceId", deviceId);   // a rule stays with its camera
                break;
            }
            case "DELETE one":
                store.schedulers.remove(id);
                return ok(new JsonObject());
            default:
                return Rest.error(405, "method-not-allowed", null, method + " " + path);
        }
        sched.addProperty("id", id);
        sched.addProperty("lastModTime", ISO.format(Instant.now()));
        return ok(sched.deepCopy());
    }

    private boolean visible(String user, String deviceId) {
        Store.Camera cam = deviceId != null ? store.cameras.get(deviceId) : null;
        return cam != null && store.canSee(user, cam);
    }

    private static CloudServer.Response ok(JsonObject body) {
        return new CloudServer.Response(200, "application/json;charset=UTF-8", body.toString());
    }
}
