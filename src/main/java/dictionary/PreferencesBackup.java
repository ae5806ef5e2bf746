/*
 * Copies a fixed allow-list of shared preferences into a JSON object and back again.
 * exportPreferences puts the stored value of each allowed key into a new object. importPreferences
 * writes only the allowed keys whose values are Boolean, String, Integer or Long, using one
 * editor, and logs any other type. Both methods check the same list, so a key missing from
 * allowedKeys is neither saved nor restored.
 */
package dictionary;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to export/import shared preferences as JSON.
 */
public final class PreferencesBackup {
  /**
   * Adding a key here makes it both exportable and importable at once.
   */
  private static final String[] allowedKeys = {
          "theme", "text_color", "hyperlink_color", "generic_color",
          "expandall", "fontsize2",
          "mainfab_action", "shake_action",
          "tts_play", "tts_language", "tts_rate", "tts_enable",
          "uppercase", "interlinea", "drawer_used",
          "first_date", "backup_time", "backup_origin", "disabled_items", "promo", "old_home",
          "persistent_search", "word_index", "history_size",
          "orientation",
          "start_up"
      };
  private static final List<String> allowedKeySet = Arrays.asList(allowedKeys);

  /**
   * Returns null only when getAll returns null.
   */
  public static JSONObject exportPreferences(SharedPreferences p) throws JSONException {
    final Map<String, ?> allPrefs = p.getAll();
    if (allPrefs != null) {
      final JSONObject res = new JSONObject();
      for (Map.Entry<String, ?> pref : allPrefs.entrySet()) {
        if (allowedKeySet.contains(pref.getKey())) {
          res.put(pref.getKey(), pref.getValue());
        }
      }
      return res;
    }
    return null;
  }

  public static void importPreferences(
      JSONObject in,
      SharedPreferences p)
      throws JSONException {
    final SharedPreferences.Editor res = p.edit();
    Iterator<String> prefs = in.keys();
    while(prefs.hasNext()) {
      final String keyName = prefs.next();
      final Object value = in.get(keyName);
      if(allowedKeySet.contains(keyName)) {
        if (value instanceof  Boolean) {
          res.putBoolean(keyName, (Boolean) value);
        } else if (value instanceof String) {
          res.putString(keyName, (String) value);
        } else if (value instanceof Integer) {
          res.putInt(keyName, (int) value);
        } else if (value instanceof Long) {
          // Any other value type, such as a Double parsed from a fractional number, reaches the
          // warning branch and is skipped.
          res.putLong(keyName, (long) value);
        } else {
          Log.w("Preferences", "decodeBackup, unexpected pref: " + keyName);
        }
      }
    }
    // All edits land together here, so an exception thrown earlier in the loop leaves the
    // preferences unchanged.
    res.apply();
  }
}
