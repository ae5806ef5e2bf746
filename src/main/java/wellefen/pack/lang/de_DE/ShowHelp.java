/*
 * Loads a bundled HTML help page into a WebView and routes its links through openLink via
 * HelpWebViewClient. Links within the help stay in the view; all others go to whichever outside
 * app handles them.
 */
package wellefen.pack.lang.de_DE;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a help topic from the assets. The extra "help" names the page and an optional anchor,
 * e.g. "dict#bookmarks" shows help/dict.html at #bookmarks.
 */
public final class ShowHelp extends AppCompatActivity {

    /**
     * Decides what a link in a help page does; true means the link was handled.
     */
    interface HelpLinkHandler {
        boolean handleUrl(String url);
    }

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for it to apply to the window.
        setTheme(R.style.ThemeLightHiContrast);
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new HelpWebViewClient(this::openLink, this));
        String topic = getIntent().getStringExtra("help");
        // Splits at the first '#' only, and a missing extra means the dict page. For example,
        // "grammar" loads help/grammar.html, and "dict#a#b" loads help/dict.html at the anchor
        // "a#b".
        String[] parts = (topic == null ? "dict" : topic).split("#", 2);
        webView.loadUrl("file:///android_asset/help/" + parts[0] + ".html" + (parts.length > 1 ? "#" + parts[1] : ""));
    }

    /**
     * Pages and anchors of the help itself stay in the view; any other link opens in the app
     * that handles it.
     */
    private boolean openLink(String url) {
        // Returning false tells the handler the link was not taken, so the help page or anchor
        // loads in this view.
        if (url.startsWith("file:///android_asset/help/")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // nothing can show it
        }
        // Reported as handled even when no activity could show the link.
        return true;
    }
}
