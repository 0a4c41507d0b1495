package com.belroto.core.adlib.model;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * A video ad to play after the content, copied from a parsed Preroll. MainActivity turns it back
 * into a Preroll (with isPostroll set) to play and track it.
 */
public class Postroll {

    OkHttpClient okHttpClient;

    public String mediaFile;
    public String duration;
    public long miliDuration;
    public String clickThrough;
    public String skipOffset;
    public String sponsorship;
    public String iFrameResource;
    public String iFrameResourceExtensions = "";
    public String hashtag = "";
    public String hashtag_text;
    public String hashtag_click;
    public boolean isExtended = false;

    public boolean isImaAd = false;
    public String imaString;

    public ArrayList<String> impressions = new ArrayList<String>();
    public ArrayList<String> creativeView = new ArrayList<String>();
    public ArrayList<String> starts = new ArrayList<String>();
    public ArrayList<String> firstQuartiles = new ArrayList<String>();
    public ArrayList<String> midpoints = new ArrayList<String>();
    public ArrayList<String> thirdQuartiles = new ArrayList<String>();
    public ArrayList<String> completes = new ArrayList<String>();
    public ArrayList<String> skips = new ArrayList<String>();
    public ArrayList<String> clickTrackings = new ArrayList<String>();

    public Postroll(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
