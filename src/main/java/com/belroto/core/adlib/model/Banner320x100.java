package com.belroto.core.adlib.model;

/**
 * The ad server's 320x100 banner zone: the page that shows the banner.
 */
public class Banner320x100 {

    public String url;
}
