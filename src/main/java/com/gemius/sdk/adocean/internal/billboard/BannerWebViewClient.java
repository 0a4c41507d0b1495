/*
 * Decides where banner link loads go: when the banner's openUrlsExternally flag is set, the URL
 * goes to Utils.sendOpenUrlIntent and the WebView does not load it; otherwise the WebView loads it
 * itself.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gemius.sdk.internal.utils.Utils;

/**
 * Clicktag handler for banner.
 */
final class BannerWebViewClient extends WebViewClient {
    final BillboardAdBanner banner;

    BannerWebViewClient(BillboardAdBanner banner) {
        this.banner = banner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load the URL.
        boolean result = false;
        if (banner.openUrlsExternally) {
            result = true;
            Utils.sendOpenUrlIntent(url);
        }
        return result;
    }
}
