package com.belroto.core.adlib.model;

/**
 * The masthead at the top of the home list: a video ad with its title, thumbnail, link, click and
 * view URLs, VAST, hashtag and account.
 */
public class Masthead {

    public String title;
    public String duration;
    public String count;
    public String link;
    public String click;
    public String thumbnail;
    public String vast;
    public String video_id;
    public String view;
    public String hashtag;
    public String account;
}
