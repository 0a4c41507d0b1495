package com.belroto.core.adlib.model;

/**
 * The LeaderboardBanner zone: the banner image, the page that counts its view, and the optional redirection and
 * click URLs. Type, click and redirection start as "" so callers can compare them before the
 * server sets them.
 */
public class LeaderboardBanner {

    public String banner;
    public String view;
    public String type = "";
    public String click = "";
    public String redirection = "";
}
