/*
 * Sets up process-wide services once at process start and keeps the objects that screens reach by
 * casting the application context. onCreate builds storage first, then the http client, then crash
 * reporting from a stored url. It then makes the Twitter core, two analytics trackers and the
 * Utils helper that takes them, and finally fills the ad zone map from string resources. Events,
 * live details, the Google client, the sign-in options and the player panel stay null until
 * screens set them.
 */
package com.belroto.partnertaylankayaofficial;

import android.app.Application;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.models.Events;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

/**
 * The application: starts crash reporting, the sign-in SDKs and analytics, and holds what the
 * screens share (storage, helpers, the http client, ad cookies and zone ids, events, live details,
 * the Google sign-in client, the menu and the player panel).
 */
public class PartnerApplication extends Application {

    /**
     * These three are set in onCreate and are null for any code that runs before it.
     */
    LocalStorage localStorage;
    Utils utils;
    OkHttpClient client;

    // Ad server cookies per host, by cookie name
    HashMap<String, HashMap<String, Cookie>> cookies = new HashMap<>();
    // Zone name as AdManager looks it up, to the zone id of this app
    HashMap<String, String> adZoneIds = new HashMap<>();
    // "menuTitles", "menuIDs" and "menuTypes" of the channel's menu
    HashMap<String, ArrayList> menuDetailsObject = new HashMap<>();

    Events events;
    LiveDetails liveDetails;
    GoogleApiClient googleApiClient;
    GoogleSignInOptions gso;
    DraggableView draggableView;

    @Override
    public void onCreate() {
        super.onCreate();

        localStorage = new LocalStorage(this);
        // Every request sent through this shared client passes the HostOverride interceptor.
        client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();

        // Crash reports go to the address the channel settings gave on an earlier start
        String crashUrl = localStorage.getString("settings.crashReporting.url", "");
        // With no stored url, ACRA is not initialised and nothing reports crashes for this run.
        if (!crashUrl.equals("")) {
            ConfigurationBuilder config = new ConfigurationBuilder(this)
                    .setFormUri(HostOverride.rewrite(crashUrl))
                    .setHttpMethod(HttpSender.Method.POST)
                    .setReportType(HttpSender.Type.JSON);
            ACRA.init(this, config);
        }

        // Sign-in: Twitter's core is made with the app key (the screens take its instance);
        // Facebook and Google start from their activities
        new TwitterCore(new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret)));

        // Analytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Two trackers with separate ids are made; both go into Utils, which the screens reach
        // through getUtils.
        Tracker tracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        Tracker secondTracker = analytics.newTracker(getString(R.string.ga_second_tracking_id));

        // Utils takes storage, the client and both trackers, so it must come after all of them.
        utils = new Utils(this, localStorage, client, tracker, secondTracker);

        // Each key is the name the ad code looks up, and its id comes from this app's string
        // resources; a name given twice keeps the last id, since the map put overwrites.
        putZone("Banner320x50", R.string.zone_banner_320x50);
        putZone("Banner320x100", R.string.zone_banner_320x100);
        putZone("Banner300x250", R.string.zone_banner_300x250);
        putZone("GoogleBanner320x50", R.string.zone_google_banner_320x50);
        putZone("GoogleBanner320x100", R.string.zone_google_banner_320x100);
        putZone("GoogleBanner320x100Repeat", R.string.zone_google_banner_320x100_repeat);
        putZone("GoogleBanner300x250", R.string.zone_google_banner_300x250);
        putZone("GoogleBanner300x250Bottom", R.string.zone_google_banner_300x250_bottom);
        putZone("GoogleNativeAd", R.string.zone_google_native_ad);
        putZone("FullScreenLogo", R.string.zone_full_screen_logo);
        putZone("LeaderboardBanner", R.string.zone_leaderboard_banner);
        putZone("LiveBrandMessage", R.string.zone_live_brand_message);
        putZone("Interstitial", R.string.zone_interstitial);
        putZone("SponsorBanner", R.string.zone_sponsor_banner);
        putZone("SponsorSplash", R.string.zone_sponsor_splash);
        putZone("Cover", R.string.zone_cover);
        putZone("ContentBranding", R.string.zone_content_branding);
        putZone("Companion", R.string.zone_companion);
        putZone("Masthead", R.string.zone_masthead);
        putZone("Preroll", R.string.zone_preroll);
        putZone("Postroll", R.string.zone_postroll);
    }

    /**
     * getString throws Resources.NotFoundException for an unknown resource id, which would stop
     * onCreate.
     */
    private void putZone(String name, int idRes) {
        adZoneIds.put(name, getString(idRes));
    }

    public LocalStorage getLocalStorage() {
        return localStorage;
    }

    public Utils getUtils() {
        return utils;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The getters for the three maps return the maps themselves, so a change made by one screen is
     * seen by every other.
     */
    public HashMap<String, HashMap<String, Cookie>> getCookies() {
        return cookies;
    }

    public HashMap<String, String> getAdZoneIds() {
        return adZoneIds;
    }

    public HashMap<String, ArrayList> getMenuDetailsObject() {
        return menuDetailsObject;
    }

    /**
     * Null until a screen calls setEvents; the same holds for live details, the Google client and
     * the sign-in options.
     */
    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public LiveDetails getLiveDetails() {
        return liveDetails;
    }

    /**
     * LiveActivity stores each refreshed active event here, sets null when the event ends, and
     * reads it back when opened without extras.
     */
    public void setLiveDetails(LiveDetails liveDetails) {
        this.liveDetails = liveDetails;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public GoogleSignInOptions getGso() {
        return gso;
    }

    public void setGso(GoogleSignInOptions gso) {
        this.gso = gso;
    }

    /**
     * The panel is only stored here; this class has no getter for it.
     */
    public void setDraggableView(DraggableView draggableView) {
        this.draggableView = draggableView;
    }
}
