// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * STAND-IN for the cameras' audio player (stubs/server, not the real service).
 * POST /devices/{id}/audio/player/do/play {"trackId"} plays one of the camera's tracks
 * (cap.spk.playbackTrackList); "random:<category>" picks one of that category. The camera reports
 * what it played in status.audioPlayer {trackId, startedAt}.
 */
final class AudioApi {

    private final Store store;
    private final Random random = new Random();

    AudioApi(Store store) {
        this.store = store;
    }

    CloudServer.Response play(String user, String deviceId, JsonObject body) {
        Store.Camera cam = store.cameras.get(deviceId);
        if (cam == null || !store.canSee(user, cam))
            return Rest.error(404, "device-not-found", "id", "no device " + deviceId);
        if (!Store.isOnline(cam))
            return Rest.error(400, "device-offline", "id", "the camera is offline");
        String wanted = body.has("trackId") ? body.get("trackId").getAsString() : "";
        List<JsonObject> matching = new ArrayList<>();
        JsonObject spk = cam.json.getAsJsonObject("cap").getAsJsonObject("spk");
        if (spk != null && spk.has("playbackTrackList"))
            for (JsonElement e : spk.getAsJsonArray("playbackTrackList")) {
                JsonObject track = e.getAsJsonObject();
                String key = wanted.startsWith("random:") ? "random:" + str(track, "category") : str(track, "id");
                if (key.equals(wanted)) matching.add(track);
            }
        if (matching.isEmpty())
            return Rest.error(404, "track-not-found", "trackId", "the camera has no track " + wanted);
        JsonObject player = new JsonObject();
        player.add("trackId", matching.get(random.nextInt(matching.size())).get("id"));
        player.addProperty("startedAt", System.currentTimeMillis());
        cam.json.getAsJsonObject("status").add("audioPlayer", player);
        return new CloudServer.Response(200, "application/json;charset=UTF-8", "{}");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
