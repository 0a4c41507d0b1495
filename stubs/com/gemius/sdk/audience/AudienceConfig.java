// Stand-in for the Gemius SDK's com.gemius.sdk.audience.AudienceConfig: the hit collector host and
// script identifier that every audience hit is sent with, read when the hit goes out.
package com.gemius.sdk.audience;

public class AudienceConfig {

    private static volatile String hitCollectorHost;
    private static volatile String scriptIdentifier;

    public static void setHitCollectorHost(String host) {
        hitCollectorHost = host;
    }

    public static void setScriptIdentifier(String identifier) {
        scriptIdentifier = identifier;
    }

    public static String getHitCollectorHost() {
        return hitCollectorHost;
    }

    public static String getScriptIdentifier() {
        return scriptIdentifier;
    }
}
