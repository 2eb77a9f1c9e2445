/*
 * Runs UsersManager and MobilePageUrlsManager requests against a com.sun.net.httpserver server on
 * a free local port, with ServerManager pointed at it through parsed server properties. Each test
 * sets the status and body the server answers with. It then starts a request whose listener writes
 * the outcome into code and error, and polls while idling the main looper until the listener has
 * run. The cases are an error body parsed into an ErrorResponse, a page-URL request, and a
 * connection to a closed port.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.renriza.im.ServerManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/** REST requests through UsersManager against a throwaway local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestSenderTest {
    private HttpServer server;
    /**
     * The handler reads status and body on each request, so a test must set them before it sends.
     */
    private int status;
    private String body;

    /**
     * -2 marks that no listener has answered, and the polling loops stop once it changes.
     */
    private final int[] code = {-2};
    private final ErrorResponse[] error = new ErrorResponse[1];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cxs/api/users/self", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The base URL ends in /cxs/api, so the user request reaches the /cxs/api/users/self
        // context registered above.
        useServer("http://127.0.0.1:" + server.getAddress().getPort() + "/cxs/api");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void useServer(String baseUrl) {
        Properties properties = new Properties();
        properties.put("sid", "session-1");
        properties.put("restAPIBaseUrlString", baseUrl);
        ServerManager.parseServerProperties(properties);
    }

    private void retrieveCurrentUser() throws InterruptedException {
        UsersManager.getInstance().retrieveCurrentUser(new UsersManager.OnUserRetrievalFinishedListener() {
            @Override
            public void onUserRetrievalSucceeded(RenrizaUser renrizaUser) {
                // Success is recorded as 200, so both outcomes share the same field.
                code[0] = 200;
            }

            @Override
            public void onUserRetrievalFailed(int errorType, ErrorResponse errorResponse) {
                error[0] = errorResponse;
                code[0] = errorType;
            }
        });
        // Runs up to 500 rounds of 10 ms, about 5 s, and each round idles the main looper so that
        // listener callbacks posted there run; if time runs out, code stays -2 and the assertions
        // fail.
        for (int i = 0; i < 500 && code[0] == -2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void errorBodyBecomesErrorResponse() throws Exception {
        status = 400;
        body = "{\"errors\":[{\"code\":\"bad-request\",\"field\":\"id\",\"descr\":\"no\"}]}";
        retrieveCurrentUser();
        assertEquals(400, code[0]);
        assertEquals("bad-request", error[0].getErrors().get(0).getCode());
    }

    @Test
    public void mobilePageUrlsComeFromTheServersPort() throws Exception {
        // The page-URL file is served at /app/c/url.json on the same host and port, outside the
        // /cxs/api base, so success shows the manager reached it there.
        server.createContext("/app/c/url.json", exchange -> {
            byte[] bytes = "{\"mobileDvr\":{\"urlPattern\":\"{{authority}}/pages/mobileDvr\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        MobilePageUrlsManager.getInstance().retrieveMobilePageUrls(new MobilePageUrlsManager.MobilePageUrlsListener() {
            @Override
            public void onMobilePageUrlsRetrievalSucceeded() {
                code[0] = 200;
            }

            @Override
            public void onMobilePageUrlsRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                code[0] = responseCode;
            }
        });
        for (int i = 0; i < 500 && code[0] == -2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(200, code[0]);
    }

    @Test
    public void transportErrorGives404() throws Exception {
        int closedPort;
        // The socket binds a free port and is closed at once, leaving a port where nothing
        // listens, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useServer("http://127.0.0.1:" + closedPort + "/cxs/api");
        retrieveCurrentUser();
        // A transport failure is reported as 404, with no ErrorResponse.
        assertEquals(404, code[0]);
        assertNull(error[0]);
    }
}
