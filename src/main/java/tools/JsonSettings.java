package tools;

import org.json.JSONException;

/**
 * Settings that can be written to JSON; lookups may throw JSONException.
 */
public interface JsonSettings {
    boolean getBoolean2(String name) throws JSONException;
    String getName2();
    String toJson() throws JSONException;
}
