package com.belroto.core.adlib.model;

/**
 * A Google ad unit served through the ad server's GoogleBanner320x50 zone: the unit id, the impression and click
 * URLs to request when it is shown or clicked, and the refresh time in seconds (0 when none).
 */
public class GoogleBanner320x50 {

    public String ad_id;
    public String imp_url;
    public String click_url;
    public int refreshTime = 0;
}
