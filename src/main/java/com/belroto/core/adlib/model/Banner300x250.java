package com.belroto.core.adlib.model;

/**
 * The ad server's 300x250 banner zone: the page that shows the banner.
 */
public class Banner300x250 {

    public String url;
}
