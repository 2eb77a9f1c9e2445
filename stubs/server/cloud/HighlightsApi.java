// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for pet highlight reels (stubs/server, not the real service).
 * GET /highlights/bgMusic lists the music, each with a preview /media/music/{n}.wav (a tone);
 * POST /highlights/do/generate (Highlight JSON) starts a reel from a camera of the user that has
 * the HIGHLIGHT_VIDEO service; GET /highlights/status says whether the user's reel is being made.
 * Making a reel takes MS_PER_REEL_SECOND per second of reel; it then becomes an event of type
 * "highlight" with its music (Store.events, shown by EventsApi).
 */
final class HighlightsApi {

    static final String[] MUSIC = {"Happy Paws", "Ocean Breeze", "Sunny Walk"};
    static final long MS_PER_REEL_SECOND = 100;

    private final CloudServer server;
    private final Store store;
    private final ScheduledExecutorService maker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-stand-in-highlights");
        t.setDaemon(true);
        return t;
    });

    HighlightsApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    CloudServer.Response handle(String route, String user, JsonObject body) {
        switch (route) {
            case "GET /highlights/bgMusic": {
                JsonArray items = new JsonArray();
                for (int n = 0; n < MUSIC.length; n++) {
                    JsonObject music = new JsonObject();
                    music.addProperty("name", MUSIC[n]);
                    music.addProperty("previewUrl", server.getUrl() + "/media/music/" + n + ".wav");
                    items.add(music);
                }
                JsonObject out = new JsonObject();
                out.add("items", items);
                return json(out);
            }
            case "GET /highlights/status": {
                boolean enabled = false;
                for (Store.Camera c : store.cameras.values())
                    enabled |= c.owner.equals(user) && c.services.has("HIGHLIGHT_VIDEO");
                return status(store.highlightJobs.containsKey(user) ? "ALREADY_RUNNING" : enabled ? "NOT_RUNNING" : "NOT_ENABLED");
            }
            case "POST /highlights/do/generate":
                return generate(user, body);
            default:
                return Rest.error(404, "not-found", null, route);
        }
    }

    private CloudServer.Response generate(String user, JsonObject body) {
        String deviceId = body.has("deviceId") ? body.get("deviceId").getAsString() : "";
        Store.Camera cam = store.cameras.get(deviceId);
        if (cam == null || !cam.owner.equals(user))
            return Rest.error(404, "device-not-found", "deviceId", "no camera " + deviceId + " of yours");
        JsonObject service = cam.services.getAsJsonObject("HIGHLIGHT_VIDEO");
        if (service == null)
            return status("NOT_ENABLED");
        if (store.highlightJobs.containsKey(user))
            return status("ALREADY_RUNNING");
        int hours = body.has("sourceDurationHours") ? body.get("sourceDurationHours").getAsInt() : 0;
        if (hours <= 0 || hours > service.get("sourceDurationHoursMax").getAsInt())
            return Rest.error(400, "invalid-value", "sourceDurationHours", "from 1 to " + service.get("sourceDurationHoursMax") + " hours");
        String music = body.has("bgMusic") && !body.get("bgMusic").isJsonNull() ? body.get("bgMusic").getAsString() : null;
        if (music != null && !Arrays.asList(MUSIC).contains(music))
            return Rest.error(400, "invalid-value", "bgMusic", "no music " + music);
        JsonObject reel = new JsonObject();
        reel.addProperty("srcId", deviceId);
        reel.addProperty("type", "highlight");
        reel.addProperty("duration", body.has("targetDurationSec") ? body.get("targetDurationSec").getAsInt() : 30);
        reel.addProperty("sourceDurationHours", hours);
        reel.addProperty("bgMusic", music);
        store.highlightJobs.put(user, reel);
        maker.schedule(() -> {
            synchronized (store) {
                store.highlightJobs.remove(user);
                reel.addProperty("id", store.newId("hl-"));
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                reel.addProperty("dttm", iso.format(new Date()));
                store.events.put(reel.get("id").getAsString(), reel);
            }
        }, reel.get("duration").getAsInt() * MS_PER_REEL_SECOND, TimeUnit.MILLISECONDS);
        return status("STARTED");
    }

    /** One second of a 16-bit 8 kHz mono tone, higher for each later piece of music. */
    CloudServer.Response preview(String path) {
        Matcher m = Pattern.compile("/media/music/(\\d+)\\.wav").matcher(path);
        if (!m.matches() || Integer.parseInt(m.group(1)) >= MUSIC.length)
            return new CloudServer.Response(404, "text/plain", "no such music");
        int samples = 8000, hz = 330 + 110 * Integer.parseInt(m.group(1));
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return new CloudServer.Response(200, "audio/wav", wav.array());
    }

    private static CloudServer.Response status(String status) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        return json(out);
    }

    private static CloudServer.Response json(JsonObject body) {
        return new CloudServer.Response(200, "application/json;charset=UTF-8", body.toString());
    }
}
