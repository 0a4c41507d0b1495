package com.belroto.core.adlib.model;

/**
 * The sponsor logo the player shows in full screen: the image, the page that counts its view, and
 * when (start) and for how long (duration) it shows, both as the server sends them.
 */
public class FullScreenLogo {

    public String banner;
    public String view;
    public String type;
    public String start;
    public String duration;
}
