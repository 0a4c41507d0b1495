package com.belroto.core.adlib.model;

import com.belroto.core.dblib.LocalStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A video ad read from VAST: the media file and its duration, the click-through page, the skip
 * offset and extensions, and the tracking URLs of each event. The send methods request every URL of
 * one event's list in the background, with the stored ad cookies.
 */
public class Preroll {

    OkHttpClient okHttpClient;
    LocalStorage localStorage;
    HashMap<String, HashMap<String, Cookie>> cookies;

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
    public boolean isPostroll = false;

    // IMA ads: the ad tag the IMA player loads, and how long (ms) the player stays blocked
    public boolean isImaAd = false;
    public String imaString;
    public long blocking = 0;

    public ArrayList<String> impressions = new ArrayList<String>();
    public ArrayList<String> creativeView = new ArrayList<String>();
    public ArrayList<String> starts = new ArrayList<String>();
    public ArrayList<String> firstQuartiles = new ArrayList<String>();
    public ArrayList<String> midpoints = new ArrayList<String>();
    public ArrayList<String> thirdQuartiles = new ArrayList<String>();
    public ArrayList<String> completes = new ArrayList<String>();
    public ArrayList<String> skips = new ArrayList<String>();
    public ArrayList<String> clickTrackings = new ArrayList<String>();

    public Preroll(OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies) {
        this.okHttpClient = okHttpClient;
        this.localStorage = localStorage;
        this.cookies = cookies;
    }

    public void sendImpression() {
        send(impressions);
    }

    public void sendCreativeView() {
        send(creativeView);
    }

    public void sendStart() {
        send(starts);
    }

    public void sendFirstQuartile() {
        send(firstQuartiles);
    }

    public void sendMidpoint() {
        send(midpoints);
    }

    public void sendThirdQuartile() {
        send(thirdQuartiles);
    }

    public void sendComplete() {
        send(completes);
    }

    public void sendClickTrackings() {
        send(clickTrackings);
    }

    /**
     * Requests each URL asynchronously. A URL OkHttp can't parse is skipped; failures are only
     * printed.
     */
    private void send(ArrayList<String> urls) {
        for (String url : new ArrayList<String>(urls)) {
            Request request;
            try {
                request = addCookies(new Request.Builder()).url(url).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.body().close();
                }
            });
        }
    }

    /**
     * One Cookie header per stored cookie of every host, as AdManager sends them: expired cookies
     * are left out unless they carry one of the far-future expiry values.
     */
    private Request.Builder addCookies(Request.Builder builder) {
        if (cookies == null) {
            return builder;
        }
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        try {
            for (HashMap<String, Cookie> cookiesMap : new ArrayList<HashMap<String, Cookie>>(cookies.values())) {
                for (Cookie cookie : new ArrayList<Cookie>(cookiesMap.values())) {
                    if (cookie.expiresAt() == 253402300799999L || cookie.expiresAt() == 7258118399000L
                            || cookie.expiresAt() >= currentTime) {
                        builder.addHeader("Cookie", cookie.name() + "=" + cookie.value());
                    }
                }
            }
        } catch (Exception e) {
            // the map may change under us on another thread; send what was added so far
            e.printStackTrace();
        }
        return builder;
    }
}
