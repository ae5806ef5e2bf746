/*
 * WebView client that passes every URL the page tries to load to a ShowHelp link handler; the
 * handler's return value tells the WebView whether to skip loading it.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
    final ShowHelp.HelpLinkHandler handler;
    final ShowHelp help;

    HelpWebViewClient(ShowHelp.HelpLinkHandler handler, ShowHelp help) {
        this.handler = handler;
        this.help = help;
    }

    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handler.handleUrl(url);
    }

    /**
     * API 24 and later call this overload; older versions call the String one above.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handler.handleUrl(request.getUrl().toString());
    }
}
