// Stand-in for the Gemius SDK's com.gemius.sdk.adocean.internal.communication.TrackerService: sends
// one tracking hit of an ad (a GET of its address) with the SDK's user agent.
package com.gemius.sdk.adocean.internal.communication;

import com.gemius.sdk.internal.utils.Utils;

import java.io.IOException;
import java.net.URL;

public class TrackerService {

    /**
     * An ad without the hit sends nothing.
     */
    public static void sendHit(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            return;
        }
        String userAgent = UserAgentBuilder.getUserAgent();
        Utils.doRequest(Utils.makeRequest(new URL(url), userAgent, null, null), userAgent, null, null, null);
    }
}
