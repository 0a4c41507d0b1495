package com.belroto.core.adlib.model;

/**
 * The ad server's 320x50 banner zone: the page that shows the banner.
 */
public class Banner320x50 {

    public String url;
}
