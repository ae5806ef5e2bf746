/*
 * Stand-in for the app's online services, which can't be reached here: the online lookup
 * (wikiservice.php?v=2), the remote config (wikiservice.php?getconfig=json), push.php and
 * coview.php, and the error logger (/error). It serves on 127.0.0.1 only.
 *
 *   java stubs/DictServer.java [PORT]      (default 8080; data files are read from stubs/)
 *
 * The app is pointed at it with the system property wellefen.server=http://127.0.0.1:PORT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class DictServer {
    static final Path DATA = Path.of(System.getProperty("stubs.dir", "stubs"));
    /** Last word pushed by each sender (uid). */
    static final Map<String, String> pushed = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wikiservice.php", DictServer::wikiservice);
        server.createContext("/push.php", DictServer::push);
        server.createContext("/coview.php", DictServer::coview);
        server.createContext("/error", DictServer::error);
        // one thread per request: a co-view waiting for a word holds no other request behind it
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("DictServer listening on http://127.0.0.1:" + port);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** URL-safe base64 without padding of the first n bytes of MD5(prefix + text + suffix). */
    static String check(String prefix, String text, String suffix, int n) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((prefix + text + suffix).getBytes(StandardCharsets.UTF_8));
            byte[] head = new byte[n];
            System.arraycopy(md5, 0, head, 0, n);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(head);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void wikiservice(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        if ("json".equals(params.get("getconfig"))) {
            String response = Files.readString(DATA.resolve("config.json")).trim();
            String reply = "{\"response\":" + quote(response) + ",\"check\":\""
                    + check("<salt-prefix>", response, "<salt-suffix>", 3) + "\"}";
            send(exchange, 200, "application/json", reply);
            return;
        }
        String q = params.getOrDefault("q", "");
        if (!check("SALT_PREFIX_PLACEHOLDER", q, "SALT_SUFFIX_PLACEHOLDER", 2).equals(params.get("qc"))) {
            send(exchange, 403, "text/plain", "bad check code");
            return;
        }
        String word = new String(Base64.getUrlDecoder().decode(q), StandardCharsets.UTF_8);
        for (String line : Files.readAllLines(DATA.resolve("words.tsv"))) {
            int tab = line.indexOf('\t');
            if (tab > 0 && line.substring(0, tab).equalsIgnoreCase(word)) {
                String article = "<span class=\"word\">" + line.substring(0, tab) + "</span> " + line.substring(tab + 1);
                send(exchange, 200, "text/html", "<html><body><!--YhCrAnA-->" + article + "<!--yHcRaNa--></body></html>");
                return;
            }
        }
        send(exchange, 404, "text/html", "<html><body><p>Kein Eintrag für <b>" + word.replace("<", "&lt;") + "</b>.</p></body></html>");
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static void push(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String uid = params.getOrDefault("uid", "");
        synchronized (pushed) {
            if ("0".equals(params.get("lifetime"))) pushed.remove(uid);
            else if (params.containsKey("word")) pushed.put(uid, params.get("word"));
            pushed.notifyAll();
        }
        send(exchange, 200, "text/plain", "ok");
    }

    /**
     * Answers with the last word pushed under another uid than the caller's that differs from the
     * word the caller already has; waits up to 10 s for one, then answers 204.
     */
    static void coview(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String uid = params.getOrDefault("uid", "");
        String known = params.get("word");
        long end = System.currentTimeMillis() + 10000;
        synchronized (pushed) {
            while (true) {
                for (Map.Entry<String, String> entry : pushed.entrySet()) {
                    if (!entry.getKey().equals(uid) && !entry.getValue().equals(known)) {
                        send(exchange, 200, "text/plain", entry.getValue());
                        return;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    pushed.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    static void error(HttpExchange exchange) throws IOException {
        Map<String, String> fields = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("error report: key=" + fields.get("key") + " s=" + fields.get("s") + " l=" + fields.get("l")
                + " uid=" + fields.get("uid") + " msg=" + fields.get("msg"));
        send(exchange, 200, "text/plain", "logged");
    }
}
