package com.belroto.core.adlib.model;

/**
 * The companion strip shown with a preroll: the page it loads, and the target a tap opens
 * ("app:<package>" or "instagram:<user>"). isClicked is set while a tap is being handled.
 */
public class Companion {

    public String url;
    public String companion;
    public boolean isClicked = false;
}
