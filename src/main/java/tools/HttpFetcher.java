/*
 * Performs one GET and packs the status, content type, charset and body text into an HttpResponse
 * tagged with the caller's request id. serverUrl is also used by ErrorLogClient, so one system
 * property redirects both page fetches and error posts. HTTP error statuses come back as
 * responses; connection failures and timeouts propagate as IOException.
 */
package tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page with GET. The body of an error page is read too.
 */
public final class HttpFetcher {

    /**
     * Where the system property "wellefen.server" is set (e.g. http://127.0.0.1:8080), it
     * replaces the scheme and host of every url the app fetches.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("wellefen.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public HttpResponse fetch(String url, int requestId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            HttpResponse response = new HttpResponse();
            response.requestId = requestId;
            // getResponseCode opens the connection. The text/html and UTF-8 defaults below stay
            // when the server sends no Content-Type.
            response.responseCode = connection.getResponseCode();
            response.mimeType = "text/html";
            response.encoding = "UTF-8";
            String type = connection.getContentType();
            if (type != null) {
                // "text/html; charset=\"ISO-8859-1\"" gives mimeType text/html and encoding
                // ISO-8859-1. If several charset parameters appear, the last one wins.
                String[] parts = type.split(";");
                response.mimeType = parts[0].trim();
                for (int i = 1; i < parts.length; i++) {
                    String part = parts[i].trim();
                    if (part.toLowerCase().startsWith("charset=")) {
                        response.encoding = part.substring(8).replace("\"", "");
                    }
                }
            }
            response.content = new StringBuilder();
            // From 400 up, the body can only be read through getErrorStream, which may be null;
            // then content stays empty.
            InputStream in = response.responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                // A charset name Java does not know makes this constructor throw
                // UnsupportedEncodingException, which is an IOException.
                try (Reader reader = new InputStreamReader(in, response.encoding)) {
                    char[] buffer = new char[4096];
                    // read returns -1 at the end of the stream, and the loop also stops on 0.
                    for (int n; (n = reader.read(buffer)) > 0; ) {
                        response.content.append(buffer, 0, n);
                    }
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
