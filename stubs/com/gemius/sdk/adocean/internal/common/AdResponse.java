// Stand-in for the Gemius SDK's com.gemius.sdk.adocean.internal.common.AdResponse: the ad server's
// answer for one billboard, a JSON object with the banner's "html" and its "hitUrlOnLoaded".
package com.gemius.sdk.adocean.internal.common;

import org.json.JSONObject;

public class AdResponse {

    private final String html;
    private final String hitUrlOnLoaded;

    public AdResponse(JSONObject json) {
        this.html = json.optString("html", "");
        this.hitUrlOnLoaded = json.optString("hitUrlOnLoaded", "");
    }

    public String getHtml() {
        return html;
    }

    public String getHitUrlOnLoaded() {
        return hitUrlOnLoaded;
    }
}
