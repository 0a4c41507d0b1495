package com.belroto.core.adlib.model;

/**
 * The sponsor shown on the splash screen: the image, the page that counts its view, the loading
 * text under it and how long it shows.
 */
public class SponsorSplash {

    public String banner;
    public String view;
    public String type;
    public String message;
    public String duration;
}
