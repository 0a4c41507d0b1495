package com.belroto.core.adlib.model;

/**
 * The brand message shown on the live screen: the banner image and the page that counts its view.
 */
public class LiveBrandMessage {

    public String banner;
    public String view;
    public String type;
}
