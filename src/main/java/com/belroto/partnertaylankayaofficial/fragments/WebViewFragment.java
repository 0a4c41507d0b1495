/*
 * Shows the page named by the "url" argument in a WebView with JavaScript, DOM storage, database,
 * file and content access turned on, zoom turned off and software rendering. initView reads the
 * argument, configures the view and loads the page. reload repeats a fresh load, and
 * loadBlankWebView replaces the page with about:blank and pauses timers. Both public calls post to
 * the attached Activity's UI thread and do nothing once myActivity is cleared.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;

import org.acra.ACRA;

public class WebViewFragment extends Fragment {

    Activity myActivity;

    WebView webView;

    /**
     * Target address taken from the fragment arguments; a null or empty value means nothing is
     * loaded, both at first display and on reload.
     */
    String url;

    Utils utils;
    LocalStorage localStorage;

    public WebViewFragment () {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_webview, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            myActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear reference to prevent memory leaks
        myActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myActivity = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * The fragment must be created with an arguments Bundle, because getArguments() is read here
     * without a null check.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {
        // this is a universal instance for all over the application.
        // don't create rest of the object if the reference isn't valid after instancing.
        if (myActivity != null) {
            if (localStorage == null) {
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
            }

            if (utils == null) {
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            }
        }

        this.url = this.getArguments().getString("url");

        webView = (WebView) view.findViewById(R.id.webView);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        // use software rendering
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // set allow content access
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // set allow file access
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(false);
        // disable zoom support
        webView.getSettings().setSupportZoom(false);

        if (url != null && !url.equals("")) {
            // Each load first drops remembered SSL decisions and the whole cache, including disk
            // files because true is passed, so the page is fetched fresh.
            webView.clearSslPreferences();

            // clear cache and set default background color
            webView.clearCache(true);
            webView.setBackgroundColor(Color.parseColor("#EEEEEE"));

            // load webView
            webView.loadUrl(url);
        }
    }

    /**
     * Repeats the fresh load of url on the UI thread. Any exception is reported through ACRA only
     * when the stored "settings.crashReporting.url" value is exactly "all"; otherwise it is
     * dropped.
     */
    public void reload() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("SetJavaScriptEnabled")
                public void run() {
                    try {
                        if (url != null && !url.equals("")) {
                            webView.clearSslPreferences();

                            // clear cache and set default background color
                            webView.clearCache(true);
                            webView.setBackgroundColor(Color.parseColor("#EEEEEE"));

                            // load webView
                            webView.loadUrl(url);
                        }
                    } catch (Exception ex) {
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                // send exception report
                                ACRA.getErrorReporter().handleException(ex);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the page with about:blank to halt its content, and skips the work when the page is
     * already blank. pauseTimers stops JavaScript timers for every WebView in the process, not
     * only this one.
     */
    public void loadBlankWebView() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // webView stays null until initView has run.
                    if (webView != null) {
                        if (!"about:blank".equals(webView.getUrl())) {
                            webView.clearCache(true);
                            webView.pauseTimers();
                            webView.loadUrl("about:blank");
                        }
                    }
                }
            });
        }
    }
}
