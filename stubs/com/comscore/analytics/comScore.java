// Stand-in for the comScore 5.x SDK's com.comscore.analytics.comScore, as the app calls it: it
// follows how many screens are in the foreground and how long the app has been there; no
// measurement is sent.
package com.comscore.analytics;

import android.os.SystemClock;

public class comScore {

    private static int foregroundCount;
    private static long foregroundSince;
    private static long foregroundMillis;

    public static synchronized void onEnterForeground() {
        if (foregroundCount++ == 0) {
            foregroundSince = SystemClock.elapsedRealtime();
        }
    }

    /**
     * An exit without an enter is ignored.
     */
    public static synchronized void onExitForeground() {
        if (foregroundCount == 0) {
            return;
        }
        if (--foregroundCount == 0) {
            foregroundMillis += SystemClock.elapsedRealtime() - foregroundSince;
        }
    }
}
