// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * STAND-IN for the push-registration URL the broker's server properties name
 * (pushNotificationRegistrationURLString; stubs/server, not the real service): GET
 * /push/register?devicetoken=&os=&user=&deviceuid=&appname= records a phone's push token for a
 * user alias, replacing that phone's earlier registration. No session: the URL is all it gets.
 */
final class PushApi {

    static final String PATH = "/push/register";

    private final Store store;

    PushApi(Store store) {
        this.store = store;
    }

    CloudServer.Response handle(CloudServer.Request r) {
        if (!r.path.equals(PATH) || !r.method.equals("GET"))
            return Rest.error(404, "not-found", null, r.method + " " + r.path);
        String token = r.query.getOrDefault("devicetoken", ""), user = r.query.getOrDefault("user", "");
        if (token.isEmpty() || user.isEmpty())
            return Rest.error(400, "field-required", token.isEmpty() ? "devicetoken" : "user", "a token and a user are required");
        JsonObject reg = new JsonObject();
        for (String key : new String[]{"user", "os", "deviceuid", "appname", "appversion", "devicemodel"})
            reg.addProperty(key, r.query.getOrDefault(key, ""));
        reg.addProperty("deviceToken", token);
        for (Iterator<JsonObject> it = store.pushRegistrations.iterator(); it.hasNext(); ) {
            JsonObject old = it.next();
            if (old.get("deviceuid").getAsString().equals(reg.get("deviceuid").getAsString())
                    && old.get("os").getAsString().equals(reg.get("os").getAsString()))
                it.remove();
        }
        store.pushRegistrations.add(reg);
        return new CloudServer.Response(200, "text/plain;charset=UTF-8", "registered");
    }
}
