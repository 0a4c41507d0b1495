package com.belroto.core.adlib.model;

/**
 * A Google native ad unit served through the ad server: the unit id and the impression and click
 * URLs to request when it is shown or clicked.
 */
public class GoogleNativeAd {

    public String ad_id;
    public String imp_url;
    public String click_url;
}
