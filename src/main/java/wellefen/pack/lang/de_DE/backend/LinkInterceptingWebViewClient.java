/*
 * Routes each link the WebView tries to open through the host's handleLink; true stops the WebView
 * from loading the URL, false lets it load normally.
 */
package wellefen.pack.lang.de_DE.backend;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Check if the specified link can be handled by the app itself
 */
class LinkInterceptingWebViewClient extends WebViewClient
{
    final ContentPagerAdapter owner;

    LinkInterceptingWebViewClient(ContentPagerAdapter contentPagerAdapter)
    {
        this.owner = contentPagerAdapter;
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Older platforms call this string overload and newer ones the request overload below;
        // both reach the same handler.
        return this.owner.host.handleLink(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        return this.owner.host.handleLink(request.getUrl().toString());
    }
}
