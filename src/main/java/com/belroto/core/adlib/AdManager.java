/*
 * Requests ads for a page from the ad server, turns the JSON "zones" reply into ad model objects,
 * and hands them to a registered Listener. checkVast builds a pageview URL from the page, referrer
 * and device, battery, storage and network details, attaches the cookies stored in the shared
 * cookies map, and enqueues it. In the OkHttp callback, returned cookies are merged back into that
 * map, each zone's "adview" URL is called synchronously, and one model per zone is added to the
 * objects_ list. Preroll and postroll VAST parses finish asynchronously, so delivery goes through
 * parseEnded and completed. executeInitialInformationRequests separately sends four blocking
 * device-information pixels, and handleCompanion opens the target of a Companion ad.
 */
package com.belroto.core.adlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.Banner320x100;
import com.belroto.core.adlib.model.Banner320x50;
import com.belroto.core.adlib.model.Companion;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.CoverPhoto;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x100Repeat;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.LeaderboardBanner;
import com.belroto.core.adlib.model.LiveBrandMessage;
import com.belroto.core.adlib.model.Masthead;
import com.belroto.core.adlib.model.Postroll;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.adlib.model.SponsorBanner;
import com.belroto.core.adlib.model.SponsorSplash;
import com.belroto.core.adlib.parser.ImaVastParser;
import com.belroto.core.adlib.parser.VastParser;
import com.belroto.core.adlib.task.AdvertisementInfo;
import com.belroto.core.dblib.LocalStorage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    /**
     * Passed to every VastParser and ImaVastParser that checkVast creates.
     */
    Activity activity;

    /**
     * Used for the pageview, the tracking pixels and the adview calls, and handed to the parsers
     * and Postroll objects.
     */
    OkHttpClient okHttpClient;
    LocalStorage localStorage;
    /**
     * adId is appended to "belroto" in the v parameter only when host is "home", "video" or
     * "live"; host is compared only against those three values.
     */
    String adId, host;
    /**
     * Cookies grouped by host, then by cookie name. The map is shared with the VAST parsers:
     * checkVast reads it to build Cookie headers, removes expired entries from it and adds
     * response cookies to it in place. When it is null, no cookies are sent or stored.
     */
    HashMap<String, HashMap<String, Cookie>> cookies;
    /**
     * Maps ad type names such as "Banner320x50" or "Preroll" to the keys under which the server's
     * "zones" object carries that ad; every zone lookup in checkVast goes through it.
     */
    HashMap<String, String> zoneIds;
    /**
     * Ads collected for the current checkVast call. Parser callbacks add to it from their own
     * threads, and completed passes this same list, not a copy, to the listener.
     */
    private ArrayList<Object> objects_ = new ArrayList<Object>();
    /**
     * Static, so one value is shared by every AdManager; checkVast overwrites it with its
     * adTimeout argument.
     */
    public static int time;
    /**
     * Static but assigned in the constructor, so all instances use the context of the AdManager
     * constructed last.
     */
    private static Context mContext;
    private Listener listener;
    /**
     * start is set when checkVast begins and reset when a preroll or postroll vasts array is
     * non-empty; end and total are taken when the pageview response arrives, so total is the
     * pageview round trip in milliseconds.
     */
    long start;
    long end;
    long total;
    /**
     * Starts at 0 and is set to 1 by checkVast when the device is plugged in; it is sent as the
     * third @-separated field of the et parameter.
     */
    int isPluggedIn = 0;
    /**
     * Source of the carrier, battery, plug state, storage and network values that checkVast writes
     * into the et parameter.
     */
    public AdvertisementInfo advertisementInfo;

    /**
     * Keeps the caller's objects as they are; cookies and zoneIds are the caller's maps, so
     * changes made here are visible to the caller.
     */
    public AdManager(String host, String adId, Context mContext, OkHttpClient okHttpClient, Activity activity, LocalStorage localStorage, HashMap<String,HashMap<String,Cookie>> cookies, HashMap<String,String> zoneIds){
        this.cookies = cookies;
        this.okHttpClient = okHttpClient;
        this.activity = activity;
        this.localStorage = localStorage;
        this.adId = adId;
        this.host = host;
        this.zoneIds = zoneIds;
        this.mContext = mContext;
        // Built after mContext is assigned, so it uses the context passed to this constructor.
        advertisementInfo = new AdvertisementInfo(this.mContext);
    }

    /**
     * Opens the companion target. A value containing "app" is treated as a package name. For
     * example, "app:com.foo" gives indexOf 0 + 3 + 1 = 4, so the package is "com.foo". The
     * keyword that appears first decides the branch when a value contains both "app" and "instagram".
     * The separator after the keyword is skipped without being checked.
     */
    public void handleCompanion(Companion model) {
        if(model.companion != null){
            // Worked case for the keyword order: "instagram:myapp" has "instagram" at 0 and "app"
            // at 12, so 12 < 0 fails and the Instagram branch runs.
            if(model.companion.contains("app") && (!model.companion.contains("instagram") || model.companion.indexOf("app") < model.companion.indexOf("instagram"))){
                // Everything after the one skipped separator becomes the package name. A value
                // that ends in "app", such as plain "app", starts the substring at 4 past a length
                // of 3 and throws StringIndexOutOfBoundsException.
                String packageName = model.companion.substring(model.companion.indexOf("app") + "app".length() + 1, model.companion.length());
                try {
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity, for example when it is not installed, and the code then goes to
                    // the store page.
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mContext.startActivity(launchIntent);
                    } else {
                        try {
                            // The market: URI needs a store app to handle it; without one, the
                            // https store page is opened in its place.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // Reached when starting the app's own launch intent fails. It uses the same
                    // market-then-web fallback; if the web fallback also finds no activity, that
                    // exception goes to the caller.
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ packageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        e.printStackTrace();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
                    }
                }
            } else if(model.companion.contains("instagram")){
                // Same parsing as the app branch: "instagram:name" gives 0 + 9 + 1 = 10, so the
                // username is "name".
                String instagramUsername = model.companion.substring(model.companion.indexOf("instagram") + "instagram".length() + 1, model.companion.length());
                // The _u path with the package set asks the Instagram app to open the profile. If
                // that app is missing, startActivity throws ActivityNotFoundException and the
                // plain profile URL is opened without a package, so any browser can take it.
                Uri uri = Uri.parse("https://instagram.com/_u/" + instagramUsername);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");
                try {
                    mContext.startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + instagramUsername)));
                }
            }
        }
    }

    /**
     * Returns the versionName of this app's own package, or the empty string when the package
     * lookup fails.
     */
    public String getAppVersion(){
        String appVersion = "";
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext
                    .getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Sent to ACRA only when the stored setting is exactly "all"; any other value,
            // including the empty default, only prints the trace.
            if(!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) ACRA.getErrorReporter().handleException(e);
        }
        return appVersion;
    }

    /**
     * Sends four pixel requests, each carrying one b=key:value pair and ending with userId=. The
     * calls use execute(), so they block the calling thread until all four finish or one fails,
     * and on Android they must not run on the main thread.
     */
    public void executeInitialInformationRequests(){

        // Each URL starts empty and is only filled inside the try. ISO-8859-1 is a charset every
        // Java platform must support, so the catch below is not expected to run.
        String osVersionUrl = "", appVersionUrl = "", deviceIdUrl = "", deviceInfoUrl = "";

        try {
            // ANDROID_ID is encoded so that any reserved URL characters in it cannot break the
            // query string.
            deviceIdUrl = "https://pixel.adserver.example/app?t=android&b=aDeviceId:" +
                    URLEncoder.encode(android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID), "ISO-8859-1") +
                    "&userId=";
            appVersionUrl ="https://pixel.adserver.example/app?t=android&b=aAppNameVer:belroto_"  +
                    URLEncoder.encode(getAppVersion(), "ISO-8859-1") +
                    "&userId=";
            osVersionUrl = "https://pixel.adserver.example/app?t=android&b=aOsVer:" +
                    URLEncoder.encode(android.os.Build.VERSION.RELEASE, "ISO-8859-1") +
                    "&userId=";
            deviceInfoUrl = "https://pixel.adserver.example/app?t=android&b=aDeviceInfo:" +
                    URLEncoder.encode(android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL, "ISO-8859-1") +
                    "&userId=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if(!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) ACRA.getErrorReporter().handleException(e);
        }
        // A version such as "1.2" gives "aAppNameVer:belroto_1.2"; an empty version would leave a
        // trailing underscore, so the URL is replaced by the form without it.
        if(getAppVersion().equals("")){
            appVersionUrl = "https://pixel.adserver.example/app?t=android&b=aAppNameVer:belroto&userId=";
        }
        // When VIRGUL_ID is stored, it fills the empty userId= at the end of each URL. Otherwise
        // every request is sent with an empty userId.
        if(!localStorage.getString("VIRGUL_ID", "").equals("")){
            osVersionUrl = osVersionUrl + localStorage.getString("VIRGUL_ID", "");
            appVersionUrl = appVersionUrl + localStorage.getString("VIRGUL_ID","");
            deviceIdUrl = deviceIdUrl + localStorage.getString("VIRGUL_ID","");
            deviceInfoUrl = deviceInfoUrl + localStorage.getString("VIRGUL_ID", "");
        }
        Request osVersion = new Request.Builder().url(osVersionUrl).build();
        Request appVersion = new Request.Builder().url(appVersionUrl).build();
        Request deviceId = new Request.Builder().url(deviceIdUrl).build();
        Request deviceInfo = new Request.Builder().url(deviceInfoUrl).build();

        // The requests go out one after another in this order. The first IOException skips the
        // rest, and each response body is closed once its call returns.
        try {
            okHttpClient.newCall(osVersion).execute().body().close();
            okHttpClient.newCall(appVersion).execute().body().close();
            okHttpClient.newCall(deviceId).execute().body().close();
            okHttpClient.newCall(deviceInfo).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
            if(!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) ACRA.getErrorReporter().handleException(e);
        }
    }

    /**
     * Returns at once. The result comes later through the listener: adDataLoad when the pageview
     * returns, then onResponse with the ads, onFailure for a network failure, or onError for a
     * parsing or tracking failure. channelId must not be null, and info may be.
     */
    public void checkVast(String pagePath, String adCategory, String referrer, String info, int adTimeout, String channelId, String adApiVersion){
        // Clearing empties the list that an earlier onResponse received. The callbacks below read
        // the objects_ field when they run, so a callback still running from an earlier call adds
        // to the list created here.
        objects_.clear();
        objects_ = new ArrayList<Object>();
        time = adTimeout;
        // Start of the round-trip timing that onResponse reports through adDataLoad.
        start = Calendar.getInstance().getTimeInMillis();
        // For the home, video and live hosts the v parameter is "belroto" followed by adId. On
        // other hosts an empty pagePath gives plain "belroto", a pagePath containing "playlist" gives
        // "belroto/" + pagePath, and anything else is sent as is.
        String  url = "https://pixel.adserver.example/pageview?scm=https&c=app_pi_android_" + adCategory + "&v=" + ((host.equals("home") || host.equals("video") || host.equals("live")) ? ("belroto" + adId) : (pagePath.equals("") ? "belroto" : (pagePath.contains("playlist") ? ("belroto/" + pagePath) : (pagePath))))
                + "&r=belroto_pi_android:" + referrer
                + "&w=0" +
                "&ref=direct";

        // Adds the current time in epoch milliseconds as the mt parameter.
        url = url + "&mt="+new Date().getTime();

        // info is sent without URL encoding as info@ANDROID_ID, and the parameter is left out
        // entirely when info is null.
        if (info != null) {
            url += "&info=" + (info + "@" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        }

        // Reads the plug state once per call; only a plugged-in device changes isPluggedIn here.
        if (advertisementInfo.isPluggedIn()) {
            isPluggedIn = 1;
        }

        // et has the form
        // carrier@battery@plugged@totalInt-availInt:totalExt-availExt@network@deviceInfo. For
        // example, a battery level of 87.6 is cast to 87, so the second field is "87". Only the
        // carrier and the full device info are URL-encoded.
        try {
            // API 18 and above use the *18 storage getters, while older versions use the others.
            // The URL format is the same in both branches.
            if (Build.VERSION.SDK_INT >= 18) {
                url = url + "&et=" +
                        URLEncoder.encode(advertisementInfo.getCarrierName(), "ISO-8859-1") +
                        "@" + (int) advertisementInfo.getBatteryLevel() + "@" + isPluggedIn + "@" +
                        advertisementInfo.getTotalInternalStorage18() + "-" +
                        advertisementInfo.getAvailableInternalStorage18() + ":" +
                        advertisementInfo.getTotalExternalStorage18() + "-" +
                        advertisementInfo.getAvailableExternalStorage18() + "@" +
                        advertisementInfo.getNetworkClass() + "@" +
                        URLEncoder.encode(advertisementInfo.getFullDeviceInfo(), "ISO-8859-1");
            } else {
                url = url + "&et=" +
                        URLEncoder.encode(advertisementInfo.getCarrierName(), "ISO-8859-1") +
                        "@" + (int) advertisementInfo.getBatteryLevel() + "@" + isPluggedIn + "@" +
                        advertisementInfo.getTotalInternalStorage() + "-" +
                        advertisementInfo.getAvailableInternalStorage() + ":" +
                        advertisementInfo.getTotalExternalStorage() + "-" +
                        advertisementInfo.getAvailableExternalStorage() + "@" +
                        advertisementInfo.getNetworkClass() + "@" +
                        URLEncoder.encode(advertisementInfo.getFullDeviceInfo(), "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the assignment above never completes and the URL goes out
            // without an et parameter.
            e.printStackTrace();
        }

        // userId is added only when a VIRGUL_ID is stored; an empty one is left out.
        if(!localStorage.getString("VIRGUL_ID", "").equals("")){
            url = url + "&userId=" + localStorage.getString("VIRGUL_ID", "");
        }
        // adApiVersion is appended as is, without encoding, and a null value gives the text
        // "null".
        url = url + "&appVer=" + adApiVersion;
        // The pi parameter is added only for a non-empty channelId. A null channelId throws here.
        if(!channelId.equals("")){
            url = url + "&pi=" + channelId;
        }
        // Each kept cookie becomes its own Cookie header on this builder. Cookies from every
        // stored host are sent, whatever host the pageview URL has.
        Request.Builder builder = new Request.Builder();
        try {
            // Keys are copied into lists first so that cookiesMap.remove inside the loop does not
            // change the map while its key set is being iterated.
            List<String> host_list = new ArrayList<String>();
            if(cookies != null){
                for (String object : cookies.keySet()) {
                    host_list.add(object);
                }
                for(int hostIndex = 0;hostIndex < host_list.size();hostIndex++){
                    // A null inner map for a host throws at keySet below. The catch then stops
                    // adding headers, and the headers added so far stay on the request.
                    HashMap<String, Cookie> cookiesMap = cookies.get(host_list.get(hostIndex));
                    List<String> key_list = new ArrayList<String>();
                    for (String k : cookiesMap.keySet()) {
                        key_list.add(k);
                    }
                    for (int keyIndex = 0; keyIndex < key_list.size(); keyIndex++) {
                        // Epoch milliseconds, the same scale as Cookie.expiresAt, so the
                        // comparison below is direct.
                        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                        // Expired cookies are dropped, except those carrying one of the far-future sentinel expiry values
                        if(!String.valueOf(cookiesMap.get(key_list.get(keyIndex)).expiresAt()).equals("253402300799999") &&
                                !String.valueOf(cookiesMap.get(key_list.get(keyIndex)).expiresAt()).equals("7258118399000") &&
                                cookiesMap.get(key_list.get(keyIndex)).expiresAt() < currentTime){
                            // Removes the cookie from the shared map, so later requests and the
                            // VAST parsers no longer see it either.
                            cookiesMap.remove(key_list.get(keyIndex));
                        } else {
                            // Sends the cookie as "name=value" without its attributes.
                            builder.addHeader("Cookie", cookiesMap.get(key_list.get(keyIndex)).name() + "=" + cookiesMap.get(key_list.get(keyIndex)).value());
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Request request = builder.url(url).build();
        // The callbacks run on an OkHttp worker thread, which lets the blocking adview and execute
        // calls inside onResponse run there.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a transport failure comes here, and it is reported through onFailure, not
                // onError.
                if (listener != null) listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the Set-Cookie headers of the pageview response, taking the request URL
                // into account for domain and path.
                List<Cookie> cookieList = Cookie.parseAll(response.request().url(), response.headers());
                if (cookies != null) {
                    if (cookieList != null) {
                        HashMap<String, Cookie> cookiesSaved;
                        // Merges cookies by name into the map for the response host, creating that
                        // map on first use. A cookie named "sid" in the response replaces the
                        // stored "sid" for that host, and the other stored cookies stay.
                        if (cookies.containsKey(response.request().url().host())) {
                            cookiesSaved = cookies.get(response.request().url().host());
                        } else cookiesSaved = new HashMap<String, Cookie>();
                        for (int cookieIndex = 0; cookieIndex < cookieList.size(); cookieIndex++) {
                            cookiesSaved.put(cookieList.get(cookieIndex).name(), cookieList.get(cookieIndex));
                        }
                        cookies.put(response.request().url().host(), cookiesSaved);
                    }
                }
                end = Calendar.getInstance().getTimeInMillis();
                total = (end - start);
                // string() reads the whole body, so the body can be closed right after. The body
                // can only be read once.
                String responseString = response.body().string();
                response.body().close();
                if (listener != null) {
                    // Timing is reported before any zone is parsed, whether or not the reply has
                    // ads.
                    listener.adDataLoad(total);
                }
                // A plain substring test decides whether to parse. A reply without "zones" goes
                // straight to completed with whatever objects_ holds, normally an empty list.
                if (responseString.contains("zones")) {
                    try {
                        JSONObject mainObject = new JSONObject(responseString).getJSONObject("zones");
                        // Every zone block follows the same pattern: call the adview URL
                        // synchronously, read the fields with getString, which throws
                        // JSONException when a field is missing, and add the model. Any exception
                        // jumps to the catch at the end and skips all later zones, and the ads
                        // added so far are not delivered.
                        if (mainObject.has(zoneIds.get("Banner320x50"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("Banner320x50"));
                            if (bannerObject.has("adview")) {
                                // An IOException from this tracking call also lands in the catch
                                // and ends zone processing with error().
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();

                            }
                            Banner320x50 ads = new Banner320x50();
                            ads.url = bannerObject.getString("url");
                            objects_.add(ads);
                        }
                        if(mainObject.has(zoneIds.get("FullScreenLogo"))){
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("FullScreenLogo"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            FullScreenLogo ads = new FullScreenLogo();
                            ads.banner = bannerObject.getString("banner");
                            // All five fields are required; a missing one ends zone processing
                            // through the catch.
                            ads.view = bannerObject.getString("view");
                            ads.type = bannerObject.getString("type");
                            ads.start = bannerObject.getString("start");
                            ads.duration = bannerObject.getString("duration");
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("Banner300x250"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("Banner300x250"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            Banner300x250 ads = new Banner300x250();
                            ads.url = bannerObject.getString("url");
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("GoogleBanner300x250"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("GoogleBanner300x250"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            GoogleBanner300x250 ads = new GoogleBanner300x250();
                            // The server's "click", "view" and "code" fields map to click_url,
                            // imp_url and ad_id.
                            ads.click_url = bannerObject.getString("click");
                            ads.imp_url = bannerObject.getString("view");
                            ads.ad_id = bannerObject.getString("code");
                            // refreshTime is optional. When present, it is also saved under
                            // "<code>-refreshTime", so a code "abc" with 30 stores 30 under
                            // "abc-refreshTime".
                            if(bannerObject.has("refreshTime")) {
                                ads.refreshTime = bannerObject.getInt("refreshTime");
                                localStorage.save(ads.ad_id + "-refreshTime", bannerObject.getInt("refreshTime"));
                            }
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("GoogleBanner300x250Bottom"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("GoogleBanner300x250Bottom"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            GoogleBanner300x250Bottom ads = new GoogleBanner300x250Bottom();
                            ads.click_url = bannerObject.getString("click");
                            ads.imp_url = bannerObject.getString("view");
                            ads.ad_id = bannerObject.getString("code");
                            if(bannerObject.has("refreshTime")) {
                                ads.refreshTime = bannerObject.getInt("refreshTime");
                                localStorage.save(ads.ad_id + "-refreshTime", bannerObject.getInt("refreshTime"));
                            }
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("Banner320x100"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("Banner320x100"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            Banner320x100 ads = new Banner320x100();
                            ads.url = bannerObject.getString("url");
                            objects_.add(ads);
                        }
                        if(mainObject.has(zoneIds.get("LeaderboardBanner"))){
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("LeaderboardBanner"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            LeaderboardBanner ads = new LeaderboardBanner();
                            ads.banner = bannerObject.getString("banner");
                            ads.view = bannerObject.getString("view");
                            ads.type = bannerObject.getString("type");
                            // click and redirection are optional here and are left unset when
                            // absent, while banner, view and type are required.
                            if(bannerObject.has("click")) ads.click = bannerObject.getString("click");
                            if(bannerObject.has("redirection")) ads.redirection = bannerObject.getString("redirection");
                            objects_.add(ads);
                        }
                        if(mainObject.has(zoneIds.get("GoogleNativeAd"))){
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("GoogleNativeAd"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            GoogleNativeAd ads = new GoogleNativeAd();
                            // Unlike the Google banner zones, this one reads no refreshTime.
                            ads.click_url = bannerObject.getString("click");
                            ads.imp_url = bannerObject.getString("view");
                            ads.ad_id = bannerObject.getString("code");
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("GoogleBanner320x50"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("GoogleBanner320x50"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            GoogleBanner320x50 ads = new GoogleBanner320x50();
                            ads.click_url = bannerObject.getString("click");
                            ads.imp_url = bannerObject.getString("view");
                            ads.ad_id = bannerObject.getString("code");
                            if(bannerObject.has("refreshTime")) {
                                ads.refreshTime = bannerObject.getInt("refreshTime");
                                localStorage.save(ads.ad_id + "-refreshTime", bannerObject.getInt("refreshTime"));
                            }
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("LiveBrandMessage"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("LiveBrandMessage"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            LiveBrandMessage ads = new LiveBrandMessage();
                            // Only banner, view and type are read for this zone.
                            ads.banner = bannerObject.getString("banner");
                            ads.view = bannerObject.getString("view");
                            ads.type = bannerObject.getString("type");
                            objects_.add(ads);
                        }
                        if(mainObject.has(zoneIds.get("GoogleBanner320x100Repeat"))) {

                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("GoogleBanner320x100Repeat"));

                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }

                            GoogleBanner320x100Repeat ads = new GoogleBanner320x100Repeat();
                            ads.click_url = bannerObject.getString("click");
                            ads.imp_url = bannerObject.getString("view");
                            ads.ad_id = bannerObject.getString("code");
                            if(bannerObject.has("refreshTime")) {
                                ads.refreshTime = bannerObject.getInt("refreshTime");
                                localStorage.save(ads.ad_id + "-refreshTime", bannerObject.getInt("refreshTime"));
                            }
                            objects_.add(ads);
                        }
                        if (mainObject.has(zoneIds.get("GoogleBanner320x100"))) {
                            JSONObject bannerObject = mainObject.getJSONObject(zoneIds.get("GoogleBanner320x100"));
                            if (bannerObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(bannerObject.getString("adview")).build()).execute().body().close();
                            }
                            GoogleBanner320x100 ads = new GoogleBanner320x100();
                            ads.click_url = bannerObject.getString("click");
                            ads.imp_url = bannerObject.getString("view");
                            ads.ad_id = bannerObject.getString("code");
                            if(bannerObject.has("refreshTime")) {
                                ads.refreshTime = bannerObject.getInt("refreshTime");
                                localStorage.save(ads.ad_id + "-refreshTime", bannerObject.getInt("refreshTime"));
                            }
                            objects_.add(ads);
                        }
                        if(mainObject.has(zoneIds.get("Interstitial"))){
                            JSONObject interstitialObject = mainObject.getJSONObject(zoneIds.get("Interstitial"));
                            // code, view and click are required and are passed in that order.
                            Interstitial interstitial = new Interstitial(
                                    interstitialObject.getString("code"),
                                    interstitialObject.getString("view"),
                                    interstitialObject.getString("click")
                            );
                            // For this zone the adview URL is not called here; it is stored on the
                            // Interstitial.
                            if(interstitialObject.has("adview")) interstitial.setAdview(interstitialObject.getString("adview"));
                            objects_.add(interstitial);
                        }
                        if(mainObject.has(zoneIds.get("SponsorBanner"))){
                            JSONObject sponsoredObject = mainObject.getJSONObject(zoneIds.get("SponsorBanner"));
                            if (sponsoredObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(sponsoredObject.getString("adview")).build()).execute().body().close();
                            }
                            SponsorBanner sponsorBanner = new SponsorBanner();
                            sponsorBanner.banner = sponsoredObject.getString("banner");
                            sponsorBanner.view = sponsoredObject.getString("view");
                            sponsorBanner.type = sponsoredObject.getString("type");
                            // Same optional click and redirection handling as LeaderboardBanner.
                            if (sponsoredObject.has("click")) sponsorBanner.click = sponsoredObject.getString("click");
                            if (sponsoredObject.has("redirection")) sponsorBanner.redirection = sponsoredObject.getString("redirection");
                            objects_.add(sponsorBanner);
                        }
                        if(mainObject.has(zoneIds.get("SponsorSplash"))){
                            JSONObject sponsoredObject = mainObject.getJSONObject(zoneIds.get("SponsorSplash"));
                            if (sponsoredObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(sponsoredObject.getString("adview")).build()).execute().body().close();
                            }
                            SponsorSplash sponsorSplash = new SponsorSplash();
                            sponsorSplash.banner = sponsoredObject.getString("banner");
                            sponsorSplash.view = sponsoredObject.getString("view");
                            sponsorSplash.type = sponsoredObject.getString("type");
                            if(sponsoredObject.has("message")){
                                sponsorSplash.message = sponsoredObject.getString("message");
                            } else {
                                // Default text used when the server sends no message.
                                sponsorSplash.message = "Yükleniyor...";
                            }
                            // duration stays a string, as the server sends it.
                            sponsorSplash.duration = sponsoredObject.getString("duration");
                            objects_.add(sponsorSplash);
                        }
                        if(mainObject.has(zoneIds.get("Cover"))){
                            JSONObject sponsoredObject = mainObject.getJSONObject(zoneIds.get("Cover"));
                            if (sponsoredObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(sponsoredObject.getString("adview")).build()).execute().body().close();
                            }
                            CoverPhoto coverPhoto = new CoverPhoto();
                            coverPhoto.banner = sponsoredObject.getString("banner");
                            coverPhoto.view = sponsoredObject.getString("view");
                            coverPhoto.type = sponsoredObject.getString("type");
                            // redirection and click are optional and are left unset when absent.
                            if(sponsoredObject.has("redirection")) coverPhoto.redirection = sponsoredObject.getString("redirection");
                            if(sponsoredObject.has("click")) coverPhoto.click = sponsoredObject.getString("click");
                            objects_.add(coverPhoto);
                        }
                        if(mainObject.has(zoneIds.get("ContentBranding"))){
                            JSONObject brandingObject = mainObject.getJSONObject(zoneIds.get("ContentBranding"));
                            // Like the other zones, the adview call here blocks this callback
                            // thread until it returns.
                            if(brandingObject.has("adview")) okHttpClient.newCall(new Request.Builder().url(brandingObject.getString("adview")).build()).execute().body().close();
                            ContentBranding branding = new ContentBranding();
                            branding.url = brandingObject.getString("url");
                            if(brandingObject.has("close")){
                                // A close value given as the text "null" becomes the empty string.
                                // When the key is absent, close keeps the model's default.
                                if(!brandingObject.getString("close").equals("null")){
                                    branding.close = brandingObject.getString("close");
                                } else {
                                    branding.close = "";
                                }
                            }
                            objects_.add(branding);
                        }
                        if(mainObject.has(zoneIds.get("Companion"))){
                            JSONObject companionObject = mainObject.getJSONObject(zoneIds.get("Companion"));
                            if(companionObject.has("adview")) okHttpClient.newCall(new Request.Builder().url(companionObject.getString("adview")).build()).execute().body().close();
                            Companion companion = new Companion();
                            companion.url = companionObject.getString("url");
                            // companion holds the text that handleCompanion later parses for its
                            // "app" or "instagram" target.
                            companion.companion = companionObject.getString("companion");
                            objects_.add(companion);
                        }
                        if(mainObject.has(zoneIds.get("Masthead"))){
                            // Every field of this zone is required; any one that is missing ends
                            // zone processing through the catch.
                            JSONObject mastheadObject = mainObject.getJSONObject(zoneIds.get("Masthead"));
                            if(mastheadObject.has("adview")) okHttpClient.newCall(new Request.Builder().url(mastheadObject.getString("adview")).build()).execute().body().close();
                            Masthead masthead = new Masthead();
                            masthead.title = mastheadObject.getString("title");
                            masthead.duration = mastheadObject.getString("duration");
                            masthead.count = mastheadObject.getString("count");
                            masthead.link = mastheadObject.getString("link");
                            masthead.click = mastheadObject.getString("click");
                            masthead.thumbnail = mastheadObject.getString("thumbnail");
                            masthead.vast = mastheadObject.getString("vast");
                            masthead.video_id = mastheadObject.getString("video_id");
                            masthead.view = mastheadObject.getString("view");
                            masthead.hashtag = mastheadObject.getString("hashtag");
                            masthead.account = mastheadObject.getString("account");
                            objects_.add(masthead);
                        }

                        // The IMA postroll's and the preroll's VAST parses end on their own
                        // threads; the list goes to the listener once, after the last of them.
                        final AtomicInteger parsesLeft = new AtomicInteger(1);
                        // Set true from the start when there is no Preroll zone, so delivery then
                        // does not wait for a preroll ad. Otherwise it becomes true only when a
                        // counted parse returns an ad.
                        final AtomicBoolean parsed = new AtomicBoolean(!mainObject.has(zoneIds.get("Preroll")));
                        // Postroll reuses the VAST handling of the preroll and copies the result
                        // into a Postroll.
                        if (mainObject.has(zoneIds.get("Postroll"))) {

                            JSONObject mastheadObject = mainObject.getJSONObject(zoneIds.get("Postroll"));
                            if (mastheadObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(mastheadObject.getString("adview")).build()).execute().body().close();
                            }
                            JSONArray vasts_json = mastheadObject.getJSONArray("vasts");
                            // Only the first entry of vasts is used. An empty array fails at
                            // getJSONObject(0) below and ends in the catch.
                            if (vasts_json.length() > 0) {
                                start = Calendar.getInstance().getTimeInMillis();
                            }

                            // Any provider other than "ima" goes to VastParser; "ima" goes to
                            // ImaVastParser.
                            if (!vasts_json.getJSONObject(0).getString("provider").equals("ima")) {

                                VastParser vastParser = new VastParser(activity, okHttpClient, localStorage, cookies);
                                vastParser.parse(vasts_json.getJSONObject(0).getString("vast"));
                                vastParser.setResponseListener(new VastParser.ResponseListener() {
                                    @SuppressLint("SetJavaScriptEnabled")
                                    @Override
                                    public void onResponse(Preroll preroll) {
                                        // Copies the parsed playback, tracking and hashtag fields
                                        // from the Preroll result into a new Postroll.
                                        Postroll postroll = new Postroll(okHttpClient);
                                        postroll.clickThrough = preroll.clickThrough;
                                        postroll.clickTrackings = preroll.clickTrackings;
                                        postroll.completes = preroll.completes;
                                        postroll.creativeView = preroll.creativeView;
                                        postroll.duration = preroll.duration;
                                        postroll.hashtag = preroll.hashtag;
                                        postroll.firstQuartiles = preroll.firstQuartiles;
                                        postroll.iFrameResource = preroll.iFrameResource;
                                        postroll.impressions = preroll.impressions;
                                        postroll.isExtended = preroll.isExtended;
                                        postroll.mediaFile = preroll.mediaFile;
                                        postroll.midpoints = preroll.midpoints;
                                        postroll.miliDuration = preroll.miliDuration;
                                        postroll.skips = preroll.skips;
                                        postroll.skipOffset = preroll.skipOffset;
                                        postroll.starts = preroll.starts;
                                        postroll.sponsorship = preroll.sponsorship;
                                        postroll.thirdQuartiles = preroll.thirdQuartiles;
                                        postroll.hashtag_text = preroll.hashtag_text;
                                        postroll.hashtag_click = preroll.hashtag_click;
                                        objects_.add(postroll);
                                        // When the ad has an iframe resource, a WebView with
                                        // JavaScript enabled loads it; the client set afterwards
                                        // does nothing on resource loads.
                                        if (postroll.iFrameResource != null) {
                                            WebView webView = new WebView(mContext);
                                            webView.getSettings().setJavaScriptEnabled(true);
                                            webView.loadUrl(postroll.iFrameResource);
                                            webView.setWebViewClient(new WebViewClient() {
                                                @Override
                                                public void onLoadResource(WebView view, String url) {}
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        // This parse is not counted in parsesLeft, so its error
                                        // only calls error() and neither delays nor triggers
                                        // delivery.
                                        error();
                                    }
                                });

                            } else {

                                // An IMA postroll is counted, so delivery waits for it as well as
                                // for the preroll or the immediate end call below.
                                parsesLeft.incrementAndGet();
                                ImaVastParser vastParser = new ImaVastParser(activity, okHttpClient, localStorage, cookies);
                                vastParser.setResponseListener(new ImaVastParser.ResponseListener() {
                                    @Override
                                    public void onResponse(Preroll preroll) {
                                        Postroll postroll = new Postroll(okHttpClient);
                                        // An IMA postroll carries only imaString and the tracking
                                        // lists; the playback fields are not copied.
                                        postroll.isImaAd = true;
                                        postroll.imaString = preroll.imaString;
                                        postroll.impressions = preroll.impressions;
                                        postroll.starts = preroll.starts;
                                        postroll.firstQuartiles = preroll.firstQuartiles;
                                        postroll.midpoints = preroll.midpoints;
                                        postroll.thirdQuartiles = preroll.thirdQuartiles;
                                        postroll.completes = preroll.completes;
                                        objects_.add(postroll);
                                        // Marks that a counted parse produced an ad, so the last
                                        // parseEnded delivers the list.
                                        parsed.set(true);
                                        parseEnded(parsesLeft, parsed);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        // The error is reported first, then the parse is counted
                                        // as ended. If it was the last one and none produced an
                                        // ad, the listener gets only onError.
                                        error();
                                        parseEnded(parsesLeft, parsed);
                                    }
                                });
                                vastParser.parse(vasts_json.getJSONObject(0).getString("vast"));
                            }
                        }

                        // The preroll parse is the one already counted by the initial 1 in
                        // parsesLeft.
                        if (mainObject.has(zoneIds.get("Preroll"))) {
                            JSONObject prerollObject = mainObject.getJSONObject(zoneIds.get("Preroll"));
                            if (prerollObject.has("adview")) {
                                okHttpClient.newCall(new Request.Builder().url(prerollObject.getString("adview")).build()).execute().body().close();
                            }
                            JSONArray vasts_json = prerollObject.getJSONArray("vasts");
                            if (vasts_json.length() > 0) {
                                // Timing restarts here for the preroll; total was already
                                // reported, so only start changes.
                                start = Calendar.getInstance().getTimeInMillis();
                            }
                            if (!vasts_json.getJSONObject(0).getString("provider").equals("ima")) {
                                VastParser vastParser = new VastParser(activity, okHttpClient, localStorage, cookies);
                                vastParser.setResponseListener(new VastParser.ResponseListener() {
                                    @SuppressLint("SetJavaScriptEnabled")
                                    @Override
                                    public void onResponse(Preroll preroll) {
                                        // The Preroll is added as it comes from the parser, before
                                        // its iframe resource is loaded.
                                        objects_.add(preroll);
                                        if (preroll.iFrameResource != null) {
                                            WebView webView = new WebView(mContext);
                                            webView.getSettings().setJavaScriptEnabled(true);
                                            webView.loadUrl(preroll.iFrameResource);
                                            webView.setWebViewClient(new WebViewClient() {
                                                @Override
                                                public void onLoadResource(WebView view, String url) {
                                                }
                                            });
                                        }
                                        // Marks success before counting the end, so a concurrent
                                        // postroll end that reaches zero sees it.
                                        parsed.set(true);
                                        parseEnded(parsesLeft, parsed);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        error();
                                        parseEnded(parsesLeft, parsed);
                                    }
                                });
                                vastParser.parse(vasts_json.getJSONObject(0).getString("vast"));
                            } else {

                                // The IMA preroll follows the same success and error counting as
                                // the VAST preroll.
                                ImaVastParser vastParser = new ImaVastParser(activity, okHttpClient, localStorage, cookies);
                                vastParser.setResponseListener(new ImaVastParser.ResponseListener() {
                                    @Override
                                    public void onResponse(Preroll preroll) {
                                        // The IMA result goes into the list without the iframe
                                        // WebView step.
                                        objects_.add(preroll);
                                        parsed.set(true);
                                        parseEnded(parsesLeft, parsed);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        error();
                                        parseEnded(parsesLeft, parsed);
                                    }
                                });
                                // The listener is set before parse here, so a result reported
                                // during parse is not missed.
                                vastParser.parse(vasts_json.getJSONObject(0).getString("vast"));
                            }
                        } else {
                            // With no Preroll zone the result is delivered right away, or when an
                            // IMA postroll's parse ends. A non-IMA Postroll parse started above may
                            // still add to the same list after this point.
                            parseEnded(parsesLeft, parsed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After this error no completed call follows from this path, but any parse
                        // already started can still deliver later.
                        error();
                        if(!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) ACRA.getErrorReporter().handleException(e);
                    }
                } else {
                    // With no "zones" in the reply there is nothing to wait for, so the list goes
                    // out at once.
                    completed();
                }
            }
        });
    }


    /**
     * Passes the shared objects_ list itself; with no listener set, the result is dropped.
     */
    public void completed(){
        if (listener != null) {
            listener.onResponse(objects_);
        }
    }

    /**
     * Ends one of a request's VAST parses; after the last one the list goes to the listener, if one
     * of them gave an ad or the request has no preroll zone.
     */
    private void parseEnded(AtomicInteger parsesLeft, AtomicBoolean parsed) {
        // decrementAndGet is atomic, so when two parser threads end together each sees a different
        // count and only one reaches zero. For example, a count of 2 goes to 1 and then 0. A final
        // count of 0 with parsed still false delivers nothing.
        if (parsesLeft.decrementAndGet() == 0 && parsed.get()) {
            completed();
        }
    }

    /**
     * With no listener set, the error is dropped.
     */
    public void error(){
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Read from the OkHttp and parser threads, so a listener set after checkVast is used by any
     * callback that runs after the assignment.
     */
    public void setRequestListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Methods may be called from OkHttp and parser threads, not the main thread. onResponse gets
     * the shared ad list, adDataLoad gets the pageview round trip in milliseconds, onFailure
     * reports a pageview transport failure, and onError reports zone, tracking or parse errors;
     * onError can fire more than once for one request.
     */
    public interface Listener{
        void onResponse(ArrayList<Object> list);
        void adDataLoad(long loadTimeMillis);
        void onFailure();
        void onError();
    }
}
