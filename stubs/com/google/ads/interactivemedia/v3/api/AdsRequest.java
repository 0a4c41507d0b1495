// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsRequest: the ad tag and the
// display container to play it in.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {

    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    String getAdTagUrl() {
        return adTagUrl;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }
}
