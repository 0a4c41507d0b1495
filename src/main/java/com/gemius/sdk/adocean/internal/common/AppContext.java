/*
 * Holds one process-wide Context; set stores the application context of the Context it is given.
 */
package com.gemius.sdk.adocean.internal.common;

import android.content.Context;

public class AppContext {
    /**
     * Null until set is first called.
     */
    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context aContext) {
        context = aContext.getApplicationContext();
    }
}
