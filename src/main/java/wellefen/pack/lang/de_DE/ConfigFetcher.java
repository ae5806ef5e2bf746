/*
 * Background thread that downloads a remote configuration once and checks it against a short
 * digest sent with it. If the digest matches, it hands an optional message to its owner and stores
 * an optional language list. The owner's preferences record the fetch date before the request is
 * made. Any exception ends run() silently, so a failed or rejected fetch leaves only that date
 * behind.
 */
package wellefen.pack.lang.de_DE;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.AppUtils;
import tools.HttpFetcher;
import tools.HttpResponse;

class ConfigFetcher extends Thread {
    final DictionaryBase owner;

    ConfigFetcher(DictionaryBase owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            HttpFetcher fetcher = new HttpFetcher();
            SharedPreferences.Editor se = owner.prefs.edit();
            // Applied before the request, so the date is stored even when the fetch fails or
            // throws.
            se.putString("config_date", AppUtils.currentDate());
            se.apply();
            // The query carries the device language, the owner's Android ID, a fixed reason and
            // the SDK level; a null response or any code other than 200 skips all processing.
            HttpResponse res = fetcher.fetch("https://config.example/wikiservice.php?getconfig=json&s=wellefen.pack.lang.de_DE-4.2" +
                    "&l=" + Locale.getDefault().getLanguage() + "&uid=" + owner.getAndroidId() + "&reason=emptydic&al=" +
                    Build.VERSION.SDK_INT, 0);
            if(res != null && res.responseCode == 200) {
                JSONObject jo = new JSONObject(res.content.toString());
                String response = jo.getString("response");
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(("<salt-prefix>" + response + "<salt-suffix>").getBytes("UTF-8"));
                // The first 3 digest bytes are 24 bits, which encode to exactly 4 URL-safe Base64
                // characters with no padding or line break; the response is used only if the check
                // field equals them.
                String cksumL = Base64.encodeToString(md.digest(), 0, 3, Base64.NO_PADDING | Base64.URL_SAFE |
                        Base64.NO_WRAP);
                if (jo.getString("check").equals(cksumL)) {
                    // The response string is itself a JSON array, and only its first object is
                    // read.
                    JSONArray configList = new JSONArray(response);
                    JSONObject config = configList.getJSONObject(0);
                    if(config.has("msg")) {
                        String notificationId = null;
                        if(config.has("msgid"))
                            notificationId = config.getString("msgid");
                        String url = null;
                        if(config.has("url"))
                            url = config.getString("url");
                        // On API level 26 and above, where Android requires notification channels,
                        // the owner's channel is set up before the notice is built.
                        if (Build.VERSION.SDK_INT >= 26)
                            owner.ensureInfoChannel();
                        owner.pendingNotice = owner.new PromoNotice(
                                owner.getString(R.string.app_name),
                                config.getString("msg"), notificationId, url);
                    }
                    if(config.has("languages")) {
                        String languages = config.getString("languages");
                        // An empty list is ignored, so the stored dictionaries value is replaced
                        // only by a non-empty one.
                        if(languages.length() > 0) {
                            se.putString("dictionaries", languages);
                            se.apply();
                        }
                    }
                } else {
                    Log.w("onCreate", "check failed");
                }
            }
        } catch (Exception ignored) {}
    }
}
