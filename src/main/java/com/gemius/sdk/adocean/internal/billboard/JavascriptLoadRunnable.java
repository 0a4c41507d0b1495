package com.gemius.sdk.adocean.internal.billboard;

/**
 * Runs the given script in the banner's web view.
 */
final class JavascriptLoadRunnable implements Runnable {
    private final String script;
    final BillboardAdBanner banner;

    JavascriptLoadRunnable(BillboardAdBanner banner, String str) {
        this.script = str;
        this.banner = banner;
    }

    @Override
    public final void run() {
        // Runs the script in the current page through a javascript: url, so it must run on the
        // thread that owns the web view.
        banner.webView.loadUrl("javascript:" + this.script);
    }
}
