/*
 * WebView client that passes each URL load, through either overload, to a ShowHelp link handler.
 * The handler's return value decides whether the WebView skips loading the URL.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkWebViewClient extends WebViewClient {
    final ShowHelp.HelpLinkHandler handler;

    LinkWebViewClient(ShowHelp.HelpLinkHandler handler) {
        this.handler = handler;
    }

    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handler.handleUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handler.handleUrl(request.getUrl().toString());
    }
}
