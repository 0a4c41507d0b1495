/*
 * Builds and caches the SDK user agent: the prefix "GemiusSDK/1.1 " followed by the platform
 * WebView user agent from its first "(" onward. The WebView lookup runs on the main thread;
 * getUserAgent called from another thread posts UserAgentRunnable to the main looper and waits on
 * lock. The cached value is a volatile static, so once it is set every later call returns it
 * without blocking.
 */
package com.gemius.sdk.adocean.internal.communication;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gemius.sdk.adocean.internal.common.AppContext;

import java.lang.reflect.Constructor;

public class UserAgentBuilder {
    /**
     * Null until the first main-thread build finishes; volatile so a waiting thread sees the value
     * the main thread publishes.
     */
    private static volatile String userAgent;
    static Object lock = new Object();

    public static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return getUserAgentMainThread();
        }
        // After posting, this thread checks the cache under lock and waits only if it is still
        // empty.
        new Handler(Looper.getMainLooper()).post(new UserAgentRunnable());
        synchronized (lock) {
            if (userAgent != null) {
                return userAgent;
            }
            try {
                lock.wait();
            } catch (InterruptedException ignored) {
            }
            // An interrupt ends the wait early, so the result can still be null here.
            return userAgent;
        }
    }

    public static String getUserAgentMainThread() {
        if (userAgent != null) {
            return userAgent;
        }
        String defaultUserAgent;
        Context appContext = AppContext.get();
        String result = "GemiusSDK/1.1 ";
        try {
            Constructor<WebSettings> constructor;
            // API 17 and above provide WebSettings.getDefaultUserAgent; older versions build
            // WebSettings through its (Context, WebView) constructor by reflection, and if that
            // throws, read the settings of a new WebView.
            if (Build.VERSION.SDK_INT >= 17) {
                defaultUserAgent = WebSettings.getDefaultUserAgent(appContext);
            } else {
                try {
                    constructor = WebSettings.class.getDeclaredConstructor(new Class[]{Context.class, WebView.class});
                    constructor.setAccessible(true);
                    try {
                        defaultUserAgent = constructor.newInstance(new Object[]{appContext, null}).getUserAgentString();
                    } finally {
                        // Accessibility is reset whether or not newInstance throws.
                        constructor.setAccessible(false);
                    }
                } catch (Exception e) {
                    defaultUserAgent = new WebView(appContext).getSettings().getUserAgentString();
                }
            }
            try {
                // For "Mozilla/5.0 (Linux; Android 4.4) AppleWebKit/537.36" the result is
                // "GemiusSDK/1.1 (Linux; Android 4.4) AppleWebKit/537.36". With no "(", indexOf
                // returns -1, substring throws and the error is swallowed, leaving only the
                // prefix; a null default is handled the same way.
                result += defaultUserAgent.substring(defaultUserAgent.indexOf("("));
            } catch (Throwable ignored) {
            }
        } finally {
            // Published once whole, or as the prefix alone when the lookup failed
            userAgent = result;
        }
        return result;
    }
}
