// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for firmware upgrades (stubs/server, not the real service). POST
 * /devices/{id}/hw/do/startFwUpgrade marks the owner's camera as upgrading; UPGRADE_MS later it
 * runs the offered version. Both changes go to everyone who sees the camera as a "status" push
 * (flags as DeviceStatus reads them: 0x01 offline, 0x80000 upgrading); the end also as a
 * "device-info" push.
 */
final class FirmwareApi {

    static final long UPGRADE_MS = 3000;
    private static final Pattern START = Pattern.compile("/devices/([^/]+)/hw/do/startFwUpgrade");
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-stand-in-firmware");
        t.setDaemon(true);
        return t;
    });

    private FirmwareApi() {
    }

    /** The answer to a firmware request, or null when the request is not one. Called with the store locked. */
    static CloudServer.Response handle(CloudServer server, Store store, String user, String method, String path) {
        Matcher m = START.matcher(path);
        if (!m.matches() || !method.equals("POST"))
            return null;
        Store.Camera cam = store.cameras.get(m.group(1));
        if (cam == null || !store.canSee(user, cam))
            return Rest.error(404, "device-not-found", "id", "no device " + m.group(1));
        if (!cam.owner.equals(user))
            return Rest.error(403, "not-owner", "id", "only the owner upgrades a camera");
        JsonObject status = cam.json.getAsJsonObject("status");
        if (cam.latestFirmware == null || cam.latestFirmware.get("version").getAsString()
                .equals(cam.json.getAsJsonObject("hw").get("fwVersion").getAsString()))
            return Rest.error(400, "no-upgrade-available", "id", "the camera runs the latest firmware");
        if (!Store.isOnline(cam) || status.has("upgradeInProgress") && status.get("upgradeInProgress").getAsBoolean())
            return Rest.error(400, "device-busy", "id", "the camera is offline or already upgrading");
        status.addProperty("upgradeInProgress", true);
        pushStatus(server, store, cam);
        TIMER.schedule(() -> {
            synchronized (store) {
                cam.json.getAsJsonObject("hw").add("fwVersion", cam.latestFirmware.get("version"));
                status.addProperty("upgradeInProgress", false);
                pushStatus(server, store, cam);
                // as a camera that has changed firmware, it reports its device info: the new version, no upgrade pending
                JsonObject firmwareInfo = new JsonObject();
                firmwareInfo.add("currentVersion", cam.latestFirmware.get("version"));
                for (String viewer : store.viewers(cam)) {
                    JsonObject device = store.deviceFor(viewer, cam);
                    device.getAsJsonObject("hw").add("firmwareInfo", firmwareInfo);
                    server.push(viewer, cam.json.get("alias").getAsString(), "device-info", device.toString());
                }
            }
        }, UPGRADE_MS, TimeUnit.MILLISECONDS);
        return new CloudServer.Response(200, "application/json;charset=UTF-8", "{}");
    }

    private static void pushStatus(CloudServer server, Store store, Store.Camera cam) {
        JsonObject status = cam.json.getAsJsonObject("status");
        int flags = (Store.isOnline(cam) ? 0 : 0x01) | (status.get("upgradeInProgress").getAsBoolean() ? 0x80000 : 0);
        for (String viewer : store.viewers(cam))
            server.push(viewer, cam.json.get("alias").getAsString(), "status", String.valueOf(flags));
    }
}
