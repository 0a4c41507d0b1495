// Stand-in for the Gemius SDK's com.gemius.sdk.internal.utils.SDKLog: the SDK's log, written only
// while Config's logging switch is on.
package com.gemius.sdk.internal.utils;

import android.util.Log;

import com.gemius.sdk.Config;
import com.gemius.sdk.adocean.internal.common.Const;

public class SDKLog {

    public static void v(String message) {
        if (Config.isLoggingEnabled()) {
            Log.v(Const.LOG_TAG, message);
        }
    }

    public static void d(String message) {
        if (Config.isLoggingEnabled()) {
            Log.d(Const.LOG_TAG, message);
        }
    }

    public static void w(String message) {
        if (Config.isLoggingEnabled()) {
            Log.w(Const.LOG_TAG, message);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (Config.isLoggingEnabled()) {
            Log.e(Const.LOG_TAG, message, throwable);
        }
    }
}
