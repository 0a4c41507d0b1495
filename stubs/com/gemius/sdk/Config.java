// Stand-in for the Gemius SDK's com.gemius.sdk.Config: the switch for the SDK's log.
package com.gemius.sdk;

public class Config {

    private static volatile boolean loggingEnabled;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
