/*
 * Encodes a map of fields as an application/x-www-form-urlencoded body and POSTs it to the url,
 * after HttpFetcher.serverUrl may have moved it to another server. Any answer other than 200
 * becomes an IOException, so a caller learns of a failure only through the exception.
 */
package tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts one error report to the logger as a form.
 */
final class ErrorLogClient {

    void send(String url, Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // '&' goes only between pairs, never before the first one.
            if (form.length() > 0) form.append('&');
            // Keys and values are percent-encoded as UTF-8, and a null value is sent as an empty
            // one: {a=null} gives "a=".
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpFetcher.serverUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream finishes the body, and getResponseCode then waits for the
            // server's answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("logger answered " + code);
            }
        } finally {
            // Runs both on success and when the IOException above is thrown.
            connection.disconnect();
        }
    }
}
