// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the face-library endpoints that carry images (stubs/server, not the real service):
 * multipart POST /faces/identities (label, notification.push,
 * file), POST /faces/identities/{id}/images (file) -> {"id"}, GET .../images/{img} (the bytes) and
 * DELETE .../images/{img}. The JSON identity endpoints are Rest's. An upload that is no JPEG or
 * PNG is refused as a picture without a face. Every library holds the unknown-faces identity "-1".
 */
final class FacesApi {

    static final String UNKNOWN_FACES_ID = "-1";
    private static final Pattern IMAGES = Pattern.compile("/faces/identities/([^/]+)/images(?:/([^/]+))?");

    private final Store store;

    FacesApi(Store store) {
        this.store = store;
    }

    /** A new library: only the identity that collects unrecognised faces. */
    static Map<String, JsonObject> newLibrary() {
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", UNKNOWN_FACES_ID);
        unknown.addProperty("label", "Unknown");
        unknown.add("notification", new JsonObject());
        unknown.add("imageIds", new JsonArray());
        Map<String, JsonObject> library = new LinkedHashMap<>();
        library.put(UNKNOWN_FACES_ID, unknown);
        return library;
    }

    /** The response for the requests above, or null for any other request. Runs under the Store lock. */
    CloudServer.Response handle(CloudServer.Request r, String path, String user) {
        Map<String, JsonObject> library = store.faces.computeIfAbsent(user, k -> newLibrary());
        String type = r.headers.getOrDefault("content-type", "");
        if (path.equals("/faces/identities") && r.method.equals("POST") && type.startsWith("multipart/form-data")) {
            Map<String, byte[]> form = multipart(r.raw, type);
            String label = text(form.get("label")).trim();
            if (label.isEmpty())
                return reason(400, "a label is required");
            if (!isPicture(form.get("file")))
                return reason(400, "Unable to detect face in image.");
            JsonObject face = new JsonObject();
            face.addProperty("id", store.newId("face-"));
            JsonObject notification = new JsonObject();
            notification.addProperty("push", Boolean.parseBoolean(text(form.get("notification.push"))));
            face.add("notification", notification);
            face.addProperty("label", label);
            face.add("imageIds", new JsonArray());
            library.put(face.get("id").getAsString(), face);
            addImage(face, form.get("file"));
            return json(face);
        }
        Matcher m = IMAGES.matcher(path);
        if (!m.matches())
            return null;
        JsonObject face = library.get(m.group(1));
        if (face == null)
            return reason(404, "no identity " + m.group(1));
        String imageId = m.group(2);
        if (imageId == null) {
            if (!r.method.equals("POST"))
                return reason(405, r.method + " " + path);
            byte[] file = multipart(r.raw, type).get("file");
            if (!isPicture(file))
                return reason(400, "Unable to detect face in image.");
            JsonObject created = new JsonObject();
            created.addProperty("id", addImage(face, file));
            return json(created);
        }
        byte[] image = store.faceImages.get(imageId);
        if (image == null || !face.getAsJsonArray("imageIds").contains(new JsonPrimitive(imageId)))
            return reason(404, "no image " + imageId);
        switch (r.method) {
            case "GET":
                return new CloudServer.Response(200, "image/jpeg", image);
            case "DELETE": {
                store.faceImages.remove(imageId);
                JsonArray left = new JsonArray();
                for (JsonElement id : face.getAsJsonArray("imageIds"))
                    if (!id.getAsString().equals(imageId)) left.add(id);
                face.add("imageIds", left);
                if (face.has("primaryImageId") && face.get("primaryImageId").getAsString().equals(imageId)) {
                    if (left.size() > 0) face.add("primaryImageId", left.get(0));
                    else face.remove("primaryImageId");
                }
                return json(new JsonObject());
            }
            default:
                return reason(405, r.method + " " + path);
        }
    }

    /** Stores the picture under a new image id; the first picture of an identity becomes its primary one. */
    private String addImage(JsonObject face, byte[] picture) {
        String id = store.newId("img-");
        store.faceImages.put(id, picture);
        face.getAsJsonArray("imageIds").add(id);
        if (!face.has("primaryImageId"))
            face.addProperty("primaryImageId", id);
        return id;
    }

    private static boolean isPicture(byte[] b) {
        return b != null && b.length > 4 && ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8      // JPEG
                || (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');      // PNG
    }

    /** multipart/form-data: field name -> content bytes. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0)
            return parts;
        byte[] delimiter = ("--" + contentType.substring(b + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;   // past "\r\n" (or "--" at the end)
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0)
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                int from = headersEnd + 4, to = next - 2;       // the part's content ends with "\r\n"
                if (name.find() && to >= from) {
                    byte[] content = new byte[to - from];
                    System.arraycopy(body, from, content, 0, content.length);
                    parts.put(name.group(1), content);
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (haystack[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static CloudServer.Response json(JsonObject body) {
        return new CloudServer.Response(200, "application/json;charset=UTF-8", body.toString());
    }

    private static CloudServer.Response reason(int status, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("reason", reason);
        return new CloudServer.Response(status, "application/json;charset=UTF-8", body.toString());
    }
}
