/*
 * Tests for ErrorReporter and HttpFetcher against a local HTTP server that stands in for the
 * remote side. Before each test the server is started on a free loopback port, and the system
 * property wellefen.server is set to its address; after the test both are undone. The /error
 * handler decodes each posted form into a map and queues it for the test. The /page handler
 * answers the query w=Haus with a page and 200, and any other query with a page and 404.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private HttpServer server;
    /**
     * Reports are handed from the server's thread to the test thread. add throws once four reports
     * wait unread.
     */
    private final BlockingQueue<Map<String, String>> reports = new ArrayBlockingQueue<>(4);

    @Before
    public void startPeer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/error", exchange -> {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // The limit of 2 keeps any further = signs inside the value; values are
                // URL-decoded as UTF-8.
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            reports.add(fields);
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/page", exchange -> {
            boolean found = exchange.getRequestURI().getQuery().equals("w=Haus");
            byte[] body = (found ? "<p>Haus</p>" : "<p>kein Eintrag</p>").getBytes(StandardCharsets.UTF_8);
            // The charset in the header is what the fetch test expects to find, split off, in
            // encoding.
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("wellefen.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopPeer() {
        System.clearProperty("wellefen.server");
        server.stop(0);
    }

    @Test
    public void errorReportReachesTheLogger() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ErrorReporter.reportMessage(context, "wellefen.pack.lang.de_DE-4.2", "lookup failed", true, "Dictionary");
        // poll returns null if no report arrives within ten seconds, and the next line then fails.
        Map<String, String> report = reports.poll(10, TimeUnit.SECONDS);
        assertEquals("Dictionary", report.get("key"));
        assertEquals("wellefen.pack.lang.de_DE-4.2", report.get("s"));
        assertEquals(ErrorReporter.getUserId(context), report.get("uid"));
        assertTrue(report.get("msg"), report.get("msg").startsWith("lookup failed"));

        ErrorReporter.reportException(context, "src", new IllegalStateException("boom"));
        report = reports.poll(10, TimeUnit.SECONDS);
        // A report of an exception uses the class name followed by " in " as its key. Its message
        // holds the exception's text, then <br> and the stack frames.
        assertTrue(report.get("key").startsWith("java.lang.IllegalStateException in "));
        assertTrue(report.get("msg").startsWith("java.lang.IllegalStateException: boom<br>at "));
    }

    @Test
    public void fetchReadsPagesAndErrorPages() throws Exception {
        // The expected body is the local /page handler's answer, and the request id passed in
        // comes back unchanged in the response.
        HttpResponse found = new HttpFetcher().fetch("https://dictservice.example/page?w=Haus", 7);
        assertEquals(200, found.responseCode);
        assertEquals(7, found.requestId);
        assertEquals("<p>Haus</p>", found.content.toString());
        assertEquals("text/html", found.mimeType);
        assertEquals("ISO-8859-1", found.encoding);

        // A 404 still carries its body, and content holds it.
        HttpResponse missing = new HttpFetcher().fetch("https://dictservice.example/page?w=Xyz", 8);
        assertEquals(404, missing.responseCode);
        assertEquals("<p>kein Eintrag</p>", missing.content.toString());
    }
}
