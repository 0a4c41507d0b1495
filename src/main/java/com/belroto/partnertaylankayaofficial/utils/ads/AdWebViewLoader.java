package com.belroto.partnertaylankayaofficial.utils.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroto.core.adlib.ui.AdBrowserActivity;

/**
 * Sets up a WebView that shows an HTML ad and opens the links a user taps in AdBrowserActivity.
 */
public class AdWebViewLoader {

    /**
     * Set by any touch and cleared after one link is handed to the browser, so a page that
     * redirects itself without a touch stays in place.
     */
    boolean isClicked = false;

    /**
     * @param activity        Activity
     * @param webView         WebView
     * @param baseUrl         Base url
     * @param backgroundColor Background color
     * @return WebView, or null if setting it up failed
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView loadWebView(final Activity activity, WebView webView, final String baseUrl, String backgroundColor) {

        WebView localWebView = webView;
        try {
            // Software layer rendering, set before any content is loaded.
            localWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            localWebView.getSettings().setAllowContentAccess(true);
            localWebView.getSettings().setDomStorageEnabled(true);
            localWebView.getSettings().setJavaScriptEnabled(true);
            localWebView.getSettings().setAllowFileAccess(true);
            localWebView.getSettings().setDatabaseEnabled(true);
            localWebView.getSettings().setSaveFormData(false);
            localWebView.getSettings().setSupportZoom(false);
            localWebView.clearSslPreferences();
            localWebView.clearCache(true);

            localWebView.setFocusable(false);
            // Not clickable or focusable, yet the touch listener still runs; returning false
            // leaves the touch event for the WebView to handle.
            localWebView.setClickable(false);
            localWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isClicked = true;
                    return false;
                }
            });

            final WebView finalWebView = localWebView;
            localWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.invalidate();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only a user touch opens the link in the ad browser; the ad itself is reloaded
                    if (isClicked) {
                        Intent intent = new Intent(activity, AdBrowserActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                        // Loads the base page again so the ad comes back instead of showing the
                        // tapped page. Returning true keeps the WebView from going on with this
                        // load.
                        finalWebView.loadUrl(baseUrl);
                        isClicked = false;
                        return true;
                    }
                    return false;
                }
            });


            // parseColor throws on an input it cannot parse. The catch below then makes the method
            // return null, so callers must check the result.
            localWebView.setBackgroundColor(Color.parseColor(backgroundColor));
            localWebView.loadUrl(baseUrl);


        } catch (Exception e) {
            e.printStackTrace();
            localWebView = null;
        }
        return localWebView;
    }


}
