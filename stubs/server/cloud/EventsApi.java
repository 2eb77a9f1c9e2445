// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonObject;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the recorded events (stubs/server, not the real service): Store.events, motion
 * clips from the seed and highlight reels (HighlightsApi).
 * - Cloud DVR pages for the user of the session cookie: mobileDvr / mobileDvrEvents list the events
 *   of the cameras the user sees (a script shows those of #?filterModel=), each linking to
 *   mobileDvrPlayEvent, which plays the one of #?eventId= with buttons calling the app's
 *   RenrizaAndroid.savevideo(videoUri) and shareEvent(URL-encoded event JSON).
 * - GET /events/{id}; PUT /events/{id} sets sharedPublic and shareCode (EventsManager).
 * - The media /media/events/{id}/{key}.mp4: a short H.264 clip drawn with jcodec, given without a
 *   session to whoever has the link; with ?shareCode= the code must be that of a public event.
 */
final class EventsApi {

    private static final Pattern MEDIA = Pattern.compile("/media/events/([^/]+)/([^/]+)\\.mp4");

    private final CloudServer server;
    private final Store store;
    private final Map<String, byte[]> clips = new HashMap<>();   // event id -> mp4

    EventsApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    CloudServer.Response event(String method, String user, String id, JsonObject body) {
        JsonObject e = store.events.get(id);
        if (e == null || !visible(user, e))
            return Rest.error(404, "event-not-found", "id", "no event " + id);
        if (method.equals("PUT")) {
            if (body.has("sharedPublic")) e.add("sharedPublic", body.get("sharedPublic"));
            if (body.has("shareCode")) e.add("shareCode", body.get("shareCode"));
        } else if (!method.equals("GET")) {
            return Rest.error(405, "method-not-allowed", null, method);
        }
        return new CloudServer.Response(200, "application/json;charset=UTF-8", view(e).toString());
    }

    CloudServer.Response page(CloudServer.Request r, String name) {
        String user = null;
        String cookie = r.headers.get("cookie");
        Matcher sid = Pattern.compile("RenrizaSession=([^;\\s]+)").matcher(cookie != null ? cookie : "");
        if (sid.find()) user = store.sessions.get(sid.group(1));
        if (user == null)
            return html(401, "<h1>Events</h1><p>Please log in.</p>");
        boolean play = name.equals("mobileDvrPlayEvent");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> q : r.query.entrySet())
            query.append(query.length() == 0 ? "?" : "&").append(enc(q.getKey())).append('=').append(enc(q.getValue()));
        StringBuilder list = new StringBuilder("<h1>Events</h1><ul>");
        for (JsonObject e : store.events.values()) {
            if (!visible(user, e)) continue;
            JsonObject v = view(e);
            String id = esc(str(e, "id"));
            String title = esc(str(v, "srcName") + ", " + str(e, "type") + ", " + str(e, "dttm"));
            list.append("<li id=\"").append(id).append("\" class=\"").append(esc(str(e, "type"))).append("\">");
            if (play) {
                String video = esc(str(v, "videoUri"));
                list.append(title).append("<video src=\"").append(video).append("\" controls autoplay></video>")
                        .append("<button onclick=\"RenrizaAndroid.savevideo('").append(video).append("')\">Save</button>")
                        .append("<button onclick=\"RenrizaAndroid.shareEvent('").append(enc(v.toString())).append("')\">Share</button>");
            } else {
                list.append("<a href=\"").append(esc(server.getUrl() + "/pages/mobileDvrPlayEvent" + query + "#?eventId=" + id))
                        .append("\">").append(title).append("</a>");
            }
            list.append("</li>");
        }
        return html(200, list.append("</ul><script>var h = location.hash, ev = /eventId=([^&]*)/.exec(h),"
                + " hl = /filterModel=highlights/.test(h), li = document.getElementsByTagName('li');"
                + " for (var i = 0; i < li.length; i++) li[i].style.display = (ev ? li[i].id == ev[1]"
                + " : hl == (li[i].className == 'highlight')) ? '' : 'none';</script>").toString());
    }

    CloudServer.Response media(CloudServer.Request r) {
        Matcher m = MEDIA.matcher(r.path);
        JsonObject e = m.matches() ? store.events.get(m.group(1)) : null;
        if (e == null || !m.group(2).equals(str(e, "mediaKey")))
            return new CloudServer.Response(404, "text/plain", "no such media");
        String code = r.query.get("shareCode");
        if (code != null && !(code.equals(str(e, "shareCode")) && "true".equals(str(e, "sharedPublic"))))
            return new CloudServer.Response(403, "text/plain", "the event is not shared with this code");
        return new CloudServer.Response(200, "video/mp4", clip(e));
    }

    private boolean visible(String user, JsonObject e) {
        Store.Camera cam = store.cameras.get(str(e, "srcId"));
        return cam != null && store.canSee(user, cam);
    }

    /** The event as the app and the pages see it: without the media key, with its camera and video link. */
    private JsonObject view(JsonObject e) {
        if (!e.has("mediaKey")) e.addProperty("mediaKey", UUID.randomUUID().toString());
        JsonObject v = e.deepCopy();
        v.remove("mediaKey");
        if (!v.has("sharedPublic")) v.addProperty("sharedPublic", false);
        v.addProperty("srcType", "camera");
        v.add("srcName", store.cameras.get(str(e, "srcId")).json.getAsJsonObject("settings").get("displayName"));
        v.addProperty("videoUri", server.getUrl() + "/media/events/" + str(e, "id") + "/" + str(e, "mediaKey") + ".mp4");
        return v;
    }

    /** Ten frames at 5 fps of a bright bar crossing a picture tinted after the event id. */
    private byte[] clip(JsonObject e) {
        return clips.computeIfAbsent(str(e, "id"), id -> {
            try {
                ByteBufferSeekableByteChannel out = ByteBufferSeekableByteChannel.writeToByteBuffer(ByteBuffer.allocate(1 << 20));
                SequenceEncoder encoder = SequenceEncoder.createWithFps(out, Rational.R(5, 1));
                for (int n = 0; n < 10; n++) {
                    Picture pic = Picture.create(160, 96, ColorSpace.RGB);
                    byte[] rgb = pic.getPlaneData(0);
                    for (int p = 0; p < 160 * 96; p++)
                        for (int c = 0; c < 3; c++)   // signed samples: 127 is full brightness
                            rgb[3 * p + c] = (byte) ((p % 160) / 16 == n ? 127 : (id.hashCode() >> (8 * c)) % 100);
                    encoder.encodeNativeFrame(pic);
                }
                encoder.finish();
                ByteBuffer mp4 = out.getContents();
                byte[] bytes = new byte[mp4.remaining()];
                mp4.get(bytes);
                return bytes;
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    private static CloudServer.Response html(int status, String body) {
        return new CloudServer.Response(status, "text/html;charset=UTF-8",
                "<html><head><title>Events</title></head><body>" + body + "</body></html>");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
