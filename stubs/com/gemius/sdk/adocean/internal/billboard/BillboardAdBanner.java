// Stand-in for the Gemius SDK's com.gemius.sdk.adocean.internal.billboard.BillboardAdBanner: the
// banner's web view (the SDK's BannerWebView and BannerWebViewClient). Once the user has touched
// it, the addresses it goes to open outside the app, as clicks.
package com.gemius.sdk.adocean.internal.billboard;

import android.content.Context;
import android.webkit.WebView;

public class BillboardAdBanner {

    final WebView webView;
    volatile boolean openUrlsExternally;

    BillboardAdBanner(Context context) {
        webView = new BannerWebView(this, context);
        webView.setWebViewClient(new BannerWebViewClient(this));
    }

    void show(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /** The user touched the banner. */
    static void markTouched(BillboardAdBanner banner) {
        banner.openUrlsExternally = true;
    }
}
