package com.belroto.core.adlib.model;

/**
 * The branding page shown under the player. close holds the seconds after which it hides, as a
 * string; "" means it has no close button, and "null" that it hides with the preroll layout.
 */
public class ContentBranding {

    public String url;
    public String close = "";
}
