// STAND-IN cloud for tests and local runs (stubs/server), not the real service.
package cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the cloud (stubs/server, not the real service). One TCP port on 127.0.0.1 carries
 * both the CXNET broker (a connection whose first byte is 0xCE, see Broker) and plain HTTP/1.1:
 * the REST API under /cxs/api, /app/c/url.json and its pages (see Rest). State: Store, from
 * seed.json. Run on its own with main([port]); tests use start(0) and the hooks below.
 */
public final class CloudServer {

    public static final String SEED_USER = "demo";
    public static final String SEED_PASSWORD = "demo1234";

    private final ServerSocket serverSocket;
    private final Store store;
    private final Rest rest;
    private final Broker broker;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    private CloudServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        try (InputStream seed = CloudServer.class.getResourceAsStream("/seed.json")) {
            store = Store.fromSeed(seed);
        }
        rest = new Rest(this, store);
        broker = new Broker(this, store);
        threads.execute(this::acceptLoop);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port), seeded from seed.json. */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in cloud on " + server.getUrl() + " (REST " + server.getUrl() + "/cxs/api, CXNET on the same port); "
                + "seed account " + SEED_USER + " / " + SEED_PASSWORD);
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** "http://127.0.0.1:PORT": the app's server setting and the CXNET broker URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) closeQuietly(s);
        broker.stop();
        threads.shutdownNow();
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Pushes "kick-out" to every CXNET session of the user and ends those sessions. */
    public void kickOut(String username) {
        broker.kickOut(username);
    }

    /** The network drops for a moment: every open connection ends, the app's CXNET session with it. */
    public void dropConnections() {
        for (Socket s : sockets) closeQuietly(s);
    }

    /** Sets a camera on- or offline and pushes "status" to everyone who sees it. */
    public void setCameraOnline(String deviceId, boolean online) {
        broker.setCameraOnline(deviceId, online);
    }

    /** Pushes one command [srcAlias, name, args...] to the user's CXNET sessions. */
    public void push(String username, String srcAlias, String... nameAndArgs) {
        broker.push(username, srcAlias, nameAndArgs);
    }

    /** Pushes "device-info" (the device as each viewer sees it) to everyone who sees the camera. */
    void reportDeviceInfo(Store.Camera cam) {
        broker.reportDeviceInfo(cam);
    }

    /** The streaming side of a camera (what it sends and the talkback it heard), or null. */
    public Camera camera(String deviceId) {
        return broker.camera(deviceId);
    }

    // ---------------------------------------------------------------- sockets

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = serverSocket.accept();
                sockets.add(s);
                threads.execute(() -> serve(s));
            } catch (IOException e) {
                if (!stopped) System.err.println("stand-in cloud: accept failed: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try {
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == 0xCE)
                broker.serve(s, in);
            else if (first != -1)
                serveHttp(s, in);
        } catch (IOException ignored) {
            // peer went away
        } finally {
            sockets.remove(s);
            closeQuietly(s);
        }
    }

    static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- HTTP/1.1

    static final class Request {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();   // lower-case names
        String body = "";
        byte[] raw = new byte[0];                              // the body as sent (multipart uploads)
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Serves requests on one connection until it closes or asks to close. */
    private void serveHttp(Socket s, InputStream in) throws IOException {
        OutputStream out = s.getOutputStream();
        while (true) {
            Request req = readRequest(in);
            if (req == null)
                return;
            Response res;
            try {
                res = rest.handle(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = Rest.error(500, "internal-error", null, String.valueOf(e));
            }
            boolean close = "close".equalsIgnoreCase(req.headers.get("connection"));
            String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n"
                    + "Content-Type: " + res.type + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(res.body);
            out.flush();
            if (close)
                return;
        }
    }

    static Request readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty())
            line = readLine(in);
        if (line == null)
            return null;
        String[] parts = line.split(" ");
        if (parts.length < 2)
            return null;
        Request req = new Request();
        req.method = parts[0];
        String target = parts[1];
        if (target.startsWith("http://")) {   // absolute form: the stand-in used as the JVM's HTTP proxy
            int slash = target.indexOf('/', "http://".length());
            target = slash >= 0 ? target.substring(slash) : "/";
        }
        int q = target.indexOf('?');
        req.path = q >= 0 ? target.substring(0, q) : target;
        if (q >= 0)
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) req.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0)
                req.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        String length = req.headers.get("content-length");
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length)];
            int off = 0;
            while (off < body.length) {
                int n = in.read(body, off, body.length - off);
                if (n < 0) return null;
                off += n;
            }
            req.raw = body;
            req.body = new String(body, StandardCharsets.UTF_8);
        }
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
            if (b != '\r') line.write(b);
        if (b == -1 && line.size() == 0)
            return null;
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Error";
        }
    }
}
