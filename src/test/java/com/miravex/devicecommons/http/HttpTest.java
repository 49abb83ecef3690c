/*
 * Starts a loopback HTTP server before each test that records every request and answers "echo"
 * plus the request URI. Paths ending in "missing" get 404. The tests drive BaseChannel, the
 * HttpUtils helpers and AuthorizedRestTemplate through it, then assert on both the returned
 * results and the recorded requests.
 */
package com.miravex.devicecommons.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.AuthorizedRestTemplate;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.http.ResponseEntity;

/**
 * BaseChannel, HttpUtils and AuthorizedRestTemplate against a server on this machine that
 * echoes what it is sent.
 */
public class HttpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * One entry per request, in arrival order, in the form "METHOD URI BODY" plus " AUTH" when
     * present; the tests read entries by index.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port; the backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // With an empty body the entry still ends in the space before it, which is why the GET
            // line below ends with a space.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + (auth == null ? "" : " " + auth));
            // Any path ending in "missing" answers 404, which drives the failure cases.
            int status = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            byte[] answer = ("echo " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            // The length is fixed up front, so the client receives exactly these bytes.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // No trailing slash, so the helpers supply the separator; the GET call below produces
        // "/v1/..." from it.
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    /**
     * The smallest subclass needed to call BaseChannel's methods.
     */
    private static class Channel extends BaseChannel {
        Channel(String uri) {
            super(uri);
        }
    }

    @Test
    public void channelSendsQueriesAndJsonBodies() throws Exception {
        Channel channel = new Channel(base);
        // A LinkedHashMap keeps insertion order, so the JSON and query text are predictable; the
        // null value tests how each verb treats it.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("card", "04A1");
        parameters.put("skipped", null);

        // The trailing arguments "v1" and 7 become path segments ahead of the endpoint. The null
        // parameter is left out of the query string.
        HttpResponseData get = channel.processServerCall(HttpVerb.GET, "summary", parameters, "v1", 7);
        assertTrue(get.isSuccess());
        assertEquals("GET /v1/7/summary?card=04A1 ", received.get(0));

        channel.processServerCall(HttpVerb.POST, "load", parameters);
        // In a POST the parameters form a JSON body, and the null value is kept.
        assertEquals("POST /load {\"card\":\"04A1\",\"skipped\":null}", received.get(1));

        HttpResponseData missing = channel.processServerPostWithBody("missing", "{}");
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getHttpStatus());
        // The recorded server call is the base and the endpoint joined exactly as shown.
        assertEquals(base + "missing", missing.getServerCall());
    }

    @Test
    public void helpersDownloadAndPostFiles() throws Exception {
        assertEquals("echo /data", HttpUtils.downloadData(base + "/data"));
        File text = new File(folder.getRoot(), "text.txt");
        // The text helper both returns the body and writes it to the file; the file is compared
        // after trimming whitespace.
        assertEquals("echo /file", HttpUtils.downloadTextFile(base + "/file", text.getPath()));
        assertEquals("echo /file", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).trim());

        File binary = new File(folder.getRoot(), "bin");
        assertTrue(HttpUtils.downloadBinaryFile(base + "/bin", binary.getPath(), false));
        assertArrayEquals("echo /bin".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(binary.toPath()));
        // A 404 makes the binary download report false.
        assertFalse(HttpUtils.downloadBinaryFile(base + "/missing", binary.getPath(), false));

        File upload = folder.newFile("upload.dat");
        Files.write(upload.toPath(), "payload-123".getBytes(StandardCharsets.UTF_8));
        assertTrue(HttpUtils.postFile(upload.getPath(), base + "/upload"));
        // The file's content reaches the server, as the last recorded request shows.
        assertTrue(received.get(received.size() - 1).contains("payload-123"));
        assertFalse(HttpUtils.postFile(upload.getPath(), base + "/missing"));

        // Reachability takes "host:port" without a scheme.
        assertTrue(HttpUtils.isReachable("localhost:" + server.getAddress().getPort()).isReachable());
        server.stop(0);
        // Once the server is stopped, the download returns null instead of throwing.
        assertNull(HttpUtils.downloadData(base + "/data"));
    }

    @Test
    public void restTemplateSendsBasicCredentials() {
        AuthorizedRestTemplate template = new AuthorizedRestTemplate("user", "pass");
        ResponseEntity<String> response = template.secureGetForEntity(base + "/secure");
        assertEquals("echo /secure", response.getBody());
        // The recorded entry is a POST with an empty body (hence the two spaces), followed by
        // Basic credentials: the Base64 of "user:pass".
        assertEquals("POST /secure  Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes(StandardCharsets.UTF_8)),
                received.get(0));

        // The new credentials replace the old ones for later calls, and {id} is expanded to 5.
        template.setUsernamePassword("other", "secret");
        template.secureGetForObject(base + "/secure/{id}", 5);
        assertTrue(received.get(1), received.get(1).startsWith("POST /secure/5 ")
                && received.get(1).endsWith(Base64.getEncoder().encodeToString("other:secret".getBytes(StandardCharsets.UTF_8))));
    }
}
