/*
 * Contract for settings read from and written to JSON with a MIME type.
 */
package tools;

import org.json.JSONException;

public interface JsonSettings {
    boolean fromJson(String json) throws JSONException;
    String getMimeType();
    String toJson() throws JSONException;
}
