// Stand-in for the Gemius SDK's com.gemius.sdk.audience.NetpanelConfig: the panel user id, which
// the app never sets.
package com.gemius.sdk.audience;

public class NetpanelConfig {

    private static final NetpanelConfig instance = new NetpanelConfig();

    private String netPanelUID;

    public static NetpanelConfig getSingleton() {
        return instance;
    }

    public synchronized String getNetPanelUID() {
        return netPanelUID;
    }
}
