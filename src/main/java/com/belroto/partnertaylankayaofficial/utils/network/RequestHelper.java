/*
 * Connects the app to its channel backend over HTTP through the injected OkHttpClient. Each fetch
 * and save method builds a URL from Endpoints, usually with the channel id, language and API
 * version string resources, and enqueues the call asynchronously. The OkHttp callback then parses
 * the org.json reply into model objects. Results leave in two ways: writes into LocalStorage under
 * fixed keys, and calls on the one RequestHelperListener given to setListener. Both happen on an
 * OkHttp worker thread, not the main thread. Fields keep state across calls: menu lists and
 * section positions from fetchChannelDetails, live-stream maps from fetchLiveDetails, and upload
 * results read back through the getters.
 */
package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Events;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.upload.UploadVideoTask;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Color;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.models.LeaderboardPointTableItem;
import com.belroto.partnertaylankayaofficial.models.SurveyItem;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import org.json.JSONArray;
import com.belroto.core.models.Item;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import com.belroto.partnertaylankayaofficial.models.Badge;
import com.belroto.partnertaylankayaofficial.models.Comment;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.models.EventTimelineItem;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.models.CrossPromotion;
import com.belroto.partnertaylankayaofficial.models.Profile;
import okhttp3.FormBody;
import java.io.File;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;


/**
 * One instance holds one listener. Each callback reads the listener field when the reply arrives,
 * not when the request is sent, so a later setListener call also redirects replies that are still
 * in flight.
 */
public class RequestHelper {

    /**
     * May be null. Every callback checks it before notifying, and the storage writes made while
     * parsing still happen when it is null.
     */
    RequestHelperListener listener;
    /**
     * Used on nearly every request to read the channel id, language and API version resources.
     * fetchChannelDetails also uses it to reach the application object that receives the menu
     * lists.
     */
    Context context;
    /**
     * Shared key-value store. The parsers write into it, and request builders read the user id,
     * access token and VIRGUL_ID back from it for form bodies and URLs. Every error path also
     * reads the crash-reporting url setting from it.
     */
    LocalStorage localStorage;
    /**
     * One client is shared by all requests. Every call is enqueued, so no method here blocks the
     * calling thread on network I/O.
     */
    OkHttpClient okHttpClient;

    /**
     * These three lists and menuIds are filled by fetchChannelDetails. The homepage entry always
     * goes in first at index 0, then the server menu items follow. The finished lists are put into
     * the application's menu details map under menuTitles, menuIDs and menuTypes.
     */
    ArrayList<String> menuTitles = new ArrayList<>();
    ArrayList<String> menuIds = new ArrayList<>();
    ArrayList<String> menuTypes = new ArrayList<>();
    /**
     * Holds menu slot numbers, counted with the homepage entry included, so the first server menu
     * item is slot 1. The same number forms the storage key web_ plus slot that holds the item's
     * url.
     */
    ArrayList<Integer> webPosition = new ArrayList<>();
    /**
     * fetchChannelDetails appends activities from the leaderboard settings block here.
     * fetchLeaderboardActivities swaps in a new list before filling it. Both pass this field
     * itself to the listener.
     */
    ArrayList<Object> leaderboardPointTableItems = new ArrayList<>();
    /**
     * Index in the server menu array of each special section type. The distinct negative defaults
     * remain when the menu has no item of that type, and real indexes are 0 or greater.
     */
    int socialFeedPosition = -10;
    int leaderboardPosition = -15;
    int surveyPosition = -20;
    int wallPosition = -30;
    int calendarPosition = -40;
    int crossPromotionPosition = -70;
    int blogPosition = -100;
    /**
     * Last values read from a live-event reply. If a reply has error other than false, or status
     * other than active, they keep their earlier values (empty at first) and go into LiveDetails
     * unchanged.
     */
    String viewers = "";
    String error = "";
    String status = "";
    String ttl = "";
    /**
     * Collect the sub-keys of the chat, settings, stream and banner objects in live replies. As
     * fields, they keep keys from earlier replies unless a later reply writes the same key again.
     */
    HashMap<String, String> chatValues = new HashMap<>();
    HashMap<String, String> settingsValues = new HashMap<>();
    HashMap<String, String> streamValues = new HashMap<>();
    HashMap<String, String> bannerValues = new HashMap<>();

    /**
     * Only stores the dependencies. Nothing is requested until a fetch or save method runs, and
     * results reach a listener only if setListener was called before the reply arrives.
     */
    public RequestHelper(Context context, OkHttpClient okHttpClient, Utils utils, LocalStorage localStorage) {
        this.context = context;
        this.okHttpClient = okHttpClient;
        this.utils = utils;
        this.localStorage = localStorage;
    }
    /**
     * Supplies the device secure id, device type, network type, wall stream type, the analytics
     * tracker and the text-color helper used by the request builders and parsers.
     */
    Utils utils;

    /**
     * Replaces any earlier listener. Passing null is allowed, and callbacks then skip their
     * notifications.
     */
    public void setListener(RequestHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the event templates and flattens them into one Events object. For every event and
     * every type under it, the r, o and u arrays become string lists and g becomes a single
     * string, each stored under the type name. The top-level base value becomes baseUrl.
     */
    public void fetchEventDetails() {
        Request request = new Request.Builder().url(Endpoints.getEventTemplates(context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            // Network failures only reach ACRA, and only when the stored crash-reporting url
            // setting is exactly all. The listener hears nothing, so a caller waiting for
            // onEventsFetched gets no signal.
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply closes the body and throws out of the callback, so neither
                // parsing nor the listener runs.
                if (!response.isSuccessful()) {
                    response.body().close();

                    throw new IOException("Unexpected code " + response);
                } else {
                    // string() reads the whole body at once and can be called only once, so the
                    // text is kept in a local before the body is closed.
                    final String myResponse = response.body().string();
                    response.body().close();
                    final Events events = new Events();
                    try {
                        JSONObject object = new JSONObject(myResponse);
                        // getString and getJSONObject throw when base or events is missing.
                        // Parsing then jumps to the catch, and the listener is not called.
                        events.baseUrl = object.getString("base");
                        JSONObject eventsObject = object.getJSONObject("events");
                        Iterator<String> eventKey = eventsObject.keys();
                        while (eventKey.hasNext()) {
                            JSONObject jsonObject = eventsObject.getJSONObject(eventKey.next());
                            Iterator<String> types = jsonObject.keys();
                            while (types.hasNext()) {
                                String type = types.next();
                                JSONObject typObject = jsonObject.getJSONObject(type);
                                // Example: a type object {"r":["a","b"],"g":"x"} adds the list [a,
                                // b] to r and the string x to g under that type name. Absent keys
                                // add nothing for that type.
                                if (typObject.has("r")) {
                                    ArrayList<String> tempList = new ArrayList<>();
                                    // The array is looked up again on each pass. Each element is
                                    // turned into text with toString, so a numeric element is
                                    // stored in its decimal form.
                                    for (int i = 0; i < typObject.getJSONArray("r").length(); i++) {
                                        tempList.add(typObject.getJSONArray("r").get(i).toString());
                                    }
                                    events.r.put(type, tempList);
                                }
                                if (typObject.has("o")) {
                                    ArrayList<String> tempList = new ArrayList<>();
                                    for (int i = 0; i < typObject.getJSONArray("o").length(); i++) {
                                        tempList.add(typObject.getJSONArray("o").get(i).toString());
                                    }
                                    events.o.put(type, tempList);
                                }
                                if (typObject.has("u")) {
                                    ArrayList<String> tempList = new ArrayList<>();
                                    for (int i = 0; i < typObject.getJSONArray("u").length(); i++) {
                                        tempList.add(typObject.getJSONArray("u").get(i).toString());
                                    }
                                    events.u.put(type, tempList);
                                }
                                if (typObject.has("g")) {
                                    // getString turns a non-string g, such as a number, into its
                                    // text form instead of failing.
                                    events.g.put(type, typObject.getString("g"));
                                }
                            }
                        }
                        // Notification happens only after every event and type has parsed. A
                        // single malformed entry discards the whole result.
                        if (listener != null)
                            listener.onEventsFetched(events);
                    } catch (JSONException e) {
                        // A JSON error is printed and passed to the crash-report gate. The
                        // listener is not told.
                        e.printStackTrace();
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                            ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }

    /**
     * isRegistered selects the endpoint that also carries the device secure id. The basic endpoint
     * sends only channel, platform, language and API version.
     */
    public void fetchLiveDetails(boolean isRegistered) {
        Request request = null;

        if (isRegistered) {
            request = new Request.Builder().url(Endpoints.getLiveEvent(context.getResources().getString(R.string.channel_id), utils.getAndroidSecureId(), "android", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        } else {
            request = new Request.Builder().url(Endpoints.getLiveEventBasic(context.getResources().getString(R.string.channel_id), "android", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }

        // Both endpoints' replies go through the same callback. The reply decides which fields are
        // filled, not the flag.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There is no status check here, so the body of any reply is parsed. Text that is
                // not valid JSON reaches the catch, which passes null to the listener.
                final String myResponse = response.body().string();
                response.body().close();
                try {
                    JSONObject object = new JSONObject(myResponse);
                    // error is read as text. getString turns a JSON boolean false into the text
                    // false, so both forms pass the check below.
                    error = object.getString("error");
                    if (error.equals("false")) {
                        status = object.getString("status");
                        // Only an active stream fills the shared fields. For any other status,
                        // LiveDetails is built from the error and status just read plus whatever
                        // the other fields held before.
                        if (status.equals("active")) {
                            // shareText and virtualItems must both be present on an active reply,
                            // or getString throws. virtualItems is stored as its JSON text if it
                            // is an object.
                            localStorage.save("live.shareText", object.getString("shareText"));
                            localStorage.save("live.virtualItems", object.getString("virtualItems"));
                            // viewers and ttl are kept as text. getString would also turn numeric
                            // JSON values into their decimal text.
                            viewers = object.getString("viewers");
                            ttl = object.getString("ttl");
                            // All top-level keys are visited, but only chat, settings, stream and
                            // banner are handled. Every other key is ignored here, though it stays
                            // reachable through the raw reply passed to LiveDetails.
                            Iterator<String> mainKeys = object.keys();
                            while (mainKeys.hasNext()) {
                                String mainKey = mainKeys.next();
                                switch (mainKey) {
                                    case "chat":
                                        // The chat object is looked up again on every pass,
                                        // through object.getJSONObject(mainKey).
                                        Iterator<String> chatMainKeys = object.getJSONObject(mainKey).keys();
                                        while (chatMainKeys.hasNext()) {
                                            String chatMainKeyValue = chatMainKeys.next();
                                            // The broadcaster sub-object is the only chat entry
                                            // stored in LocalStorage. Its avatar, message, status
                                            // and title are all required. Any other chat key goes
                                            // into chatValues as text.
                                            if (chatMainKeyValue.equals("broadcaster")) {
                                                localStorage.save("broadcaster.avatar", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("avatar"));
                                                localStorage.save("broadcaster.message", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("message"));
                                                localStorage.save("broadcaster.status", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("status"));
                                                localStorage.save("broadcaster.title", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("title"));

                                            } else {
                                                String value = object.getJSONObject(mainKey).getString(chatMainKeyValue);
                                                chatValues.put(chatMainKeyValue, value);
                                            }
                                        }
                                        break;
                                    case "settings":
                                        // Every live settings key is copied into settingsValues as
                                        // text. Nested values are kept as their JSON text.
                                        Iterator<String> settingsMainKeys = object.getJSONObject(mainKey).keys();
                                        while (settingsMainKeys.hasNext()) {
                                            String settingsMainKeyValue = settingsMainKeys.next();
                                            String value = object.getJSONObject(mainKey).getString(settingsMainKeyValue);
                                            settingsValues.put(settingsMainKeyValue, value);
                                        }
                                        break;
                                    case "stream":
                                        Iterator<String> streamMainKeys = object.getJSONObject(mainKey).keys();
                                        while (streamMainKeys.hasNext()) {
                                            String streamMainKeyValue = streamMainKeys.next();
                                            // A nested rtmp object is flattened with an rtmp_
                                            // prefix. For example, {"rtmp":{"url":"u","key":"k"}}
                                            // adds rtmp_url=u and rtmp_key=k. Other stream keys
                                            // keep their own names.
                                            if (streamMainKeyValue.equals("rtmp")) {
                                                Iterator<String> rtmpMainKeys = object.getJSONObject(mainKey).getJSONObject(streamMainKeyValue).keys();
                                                while (rtmpMainKeys.hasNext()) {
                                                    String rtmpMainKeyValue = rtmpMainKeys.next();
                                                    String value = object.getJSONObject(mainKey).getJSONObject(streamMainKeyValue).getString(rtmpMainKeyValue);
                                                    streamValues.put("rtmp_" + rtmpMainKeyValue, value);
                                                }
                                            } else {
                                                String value = object.getJSONObject(mainKey).getString(streamMainKeyValue);
                                                streamValues.put(streamMainKeyValue, value);
                                            }
                                        }
                                        break;
                                    case "banner":
                                        // Banner keys are copied as they stand. The loop variable
                                        // reuses a name from the stream branch, but holds banner
                                        // keys here.
                                        Iterator<String> bannerMainKeys = object.getJSONObject(mainKey).keys();
                                        while (bannerMainKeys.hasNext()) {
                                            String streamMainKeyValue = bannerMainKeys.next();
                                            String value = object.getJSONObject(mainKey).getString(streamMainKeyValue);
                                            bannerValues.put(streamMainKeyValue, value);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // LiveDetails gets the raw reply text together with the parsed fields and
                    // maps, so a receiver can still read keys this parser ignores.
                    LiveDetails liveDetails = new LiveDetails(myResponse, chatValues, error, settingsValues, status, streamValues, viewers, ttl, bannerValues);
                    if (listener != null)
                        listener.onLiveEventsFetched(liveDetails);
                } catch (JSONException e) {
                    // Unlike most fetch methods here, a parse failure still notifies the listener,
                    // and passes null in place of LiveDetails.
                    if (listener != null)
                        listener.onLiveEventsFetched(null);
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                        ACRA.getErrorReporter().handleException(e);
                }
            }
        });
    }

    /**
     * Content type given to the image part that upload builds from a file path.
     */
    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Holds the most recent video upload. upload replaces it on each video upload, so
     * getUploadedVideoUrl always reports the latest task only.
     */
    UploadVideoTask uploadVideoTask;
    /**
     * Written from the OkHttp thread when an image upload reply has been parsed. It stays null, or
     * holds its previous value, until then. setUploadedImageUrl lets callers reset it.
     */
    String uploadedImageUrl;



    /**
     * Loads the channel configuration and spreads it into LocalStorage, the static Theme colors,
     * the application menu map and one listener call. The steps must stay in this order, because
     * the indexing, color and about steps read values that the first loop stored.
     */
    public void fetchChannelDetails() {
        Request request = new Request.Builder()
                .url(Endpoints.getChannel(context.getResources().getString(R.string.channel_id)
                        , context.getResources().getString(R.string.language)
                        , context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made. Any body is parsed, and text that is not valid JSON
                // ends in the catch with no listener call.
                String responseString = response.body().string();
                response.body().close();

                // Filled only when the settings block holds an enabled poll. Otherwise an empty
                // list reaches the listener.
                ArrayList<Object> surveyItems = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);

                    // Every top-level key is stored as text under its own name. Nested objects and
                    // arrays are stored as their JSON text, for example the whole settings object
                    // under settings. The steps below that read indexing, color, colorSecondary
                    // and about rely on these stored copies.
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        localStorage.save(key, value);
                    }

                    // urlname is stored a second time under channelname, so both keys hold the
                    // same value.
                    if (jsonObject.has("urlname")) {
                        localStorage.save("channelname", jsonObject.getString("urlname"));
                    }

                    // Each social profile key is stored with a social_ prefix. For example, a key
                    // x with value v is saved as social_x=v.
                    if (jsonObject.has("profiles")) {
                        JSONObject social = jsonObject.getJSONObject("profiles");
                        Iterator<String> keysSocial = social.keys();
                        while (keysSocial.hasNext()) {
                            String key = keysSocial.next();
                            String value = social.getString(key);
                            localStorage.save("social_" + key, value);
                        }
                    }


                    // A JSON null share reads back as the text null and is skipped. Otherwise only
                    // share keys whose first character is a are stored, under their own names.
                    if (jsonObject.has("share")) {
                        if (!jsonObject.getString("share").equals("null")) {
                            JSONObject social = jsonObject.getJSONObject("share");
                            Iterator<String> keysSocial = social.keys();

                            while (keysSocial.hasNext()) {
                                String key = keysSocial.next();
                                // charAt(0) reads the first character of each key name. Keys
                                // starting with any other letter are dropped.
                                if (key.charAt(0) == 'a') {
                                    String value = social.getString(key);
                                    localStorage.save(key, value);
                                }
                            }
                        }
                    }

                    // For the language resource fr, the homepage title resource is followed by the
                    // fixed suffix 'ACCUEIL. Every other language uses the resource as it is.
                    if (context.getResources().getString(R.string.language).equals("fr")) {
                        menuTitles.add(context.getResources().getString(R.string.homepage_title) + "'ACCUEIL");
                    } else {
                        menuTitles.add(context.getResources().getString(R.string.homepage_title));
                    }
                    // The homepage always takes index 0 with id -1 and type anasayfa, ahead of the
                    // server menu items.
                    menuIds.add("-1");
                    menuTypes.add("anasayfa");

                    // Each menu item's keys are handled in the order the iterator returns them. A
                    // title adds one title entry, a type adds one type entry, and a url is saved
                    // under web_ plus the item's slot number.
                    if (jsonObject.has("menu")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("menu");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonContent = jsonArray.getJSONObject(i);
                            Iterator<String> contentKeys = jsonContent.keys();
                            while (contentKeys.hasNext()) {
                                String contentKey = contentKeys.next();
                                switch (contentKey) {
                                    // Both the id and the sort value are appended to menuIds, so
                                    // an item with both keys adds two entries there.
                                    case "id":
                                        menuIds.add(jsonContent.getString(contentKey));
                                        break;
                                    case "sort":
                                        menuIds.add(jsonContent.getString(contentKey));
                                        break;
                                    case "title":
                                        // The title branch reads the item's type to record a
                                        // section position. An item that has a title but no type
                                        // makes getString throw, and the whole parse ends in the
                                        // catch.
                                        if (jsonContent.getString("type").equals("socialFeed")) {
                                            // Positions store the raw array index i, without the
                                            // homepage offset. If a type appears more than once,
                                            // the last item of that type sets the position.
                                            socialFeedPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("blog")) {
                                            blogPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("leaderboard")) {
                                            leaderboardPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("poll")) {
                                            surveyPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("wall")) {
                                            wallPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("calendar")) {
                                            calendarPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("recommendedApps")) {
                                            crossPromotionPosition = i;
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else if (jsonContent.getString("type").equals("web")) {
                                            // Web items record i + 1, their slot after the
                                            // homepage entry. For example, server item 2 sits in
                                            // menu slot 3, so 3 is recorded and its url goes under
                                            // web_3.
                                            webPosition.add(i + 1);
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        } else {
                                            menuTitles.add(jsonContent.getString(contentKey));
                                        }
                                        break;
                                    case "type":
                                        menuTypes.add(jsonContent.getString(contentKey));
                                        break;
                                    case "url":
                                        // The url key uses the same i + 1 numbering as
                                        // webPosition, so each recorded slot number leads to its
                                        // url in storage.
                                        localStorage.save("web_" + (i + 1), jsonContent.getString(contentKey));
                                        break;
                                }
                            }
                        }
                    }

                    // The check looks at the reply, but the values come from the copy of indexing
                    // that the first loop stored. Each key is saved with an app.indexing. prefix.
                    // If the stored copy is missing or not an object, this inner catch handles it
                    // and parsing goes on.
                    if (jsonObject.has("indexing")) {
                        try {
                            JSONObject indexing = new JSONObject(localStorage.getString("indexing", ""));
                            Iterator<String> keysIndexing = indexing.keys();
                            while (keysIndexing.hasNext()) {
                                String key = keysIndexing.next();
                                String value = indexing.getString(key);
                                localStorage.save("app.indexing." + key, value);
                            }
                        } catch (Exception e) {
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                    ACRA.getErrorReporter().handleException(e);
                                }
                            }
                        }
                    }

                    // colors
                    Theme.DARK_VIBRANT_BACKGROUND = Color.parseColor(localStorage.getString("color", ""));
                    // The background colors come from the color and colorSecondary text that the
                    // first loop stored. Each text color is then derived from its background by
                    // utils.determineTextColor.
                    Theme.DARK_VIBRANT_TEXT = utils.determineTextColor(Theme.DARK_VIBRANT_BACKGROUND);
                    Theme.VIBRANT_BACKGROUND = Color.parseColor(localStorage.getString("colorSecondary", ""));
                    Theme.VIBRANT_TEXT = utils.determineTextColor(Theme.VIBRANT_BACKGROUND);
                    // color and about are saved again with the values already in storage. The four
                    // Theme values are stored as ints next to the static fields.
                    localStorage.save("color", localStorage.getString("color", ""));
                    localStorage.save("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
                    localStorage.save("Theme.DARK_VIBRANT_TEXT", Theme.DARK_VIBRANT_TEXT);
                    localStorage.save("Theme.VIBRANT_BACKGROUND", Theme.VIBRANT_BACKGROUND);
                    localStorage.save("Theme.VIBRANT_TEXT", Theme.VIBRANT_TEXT);
                    localStorage.save("about", localStorage.getString("about", ""));

                    ((PartnerApplication) context.getApplicationContext()).getMenuDetailsObject().put("menuTitles", menuTitles);
                    ((PartnerApplication) context.getApplicationContext()).getMenuDetailsObject().put("menuIDs", menuIds);
                    ((PartnerApplication) context.getApplicationContext()).getMenuDetailsObject().put("menuTypes", menuTypes);

                    // settings
                    if (jsonObject.has("settings")) {
                        // Each settings key has its own storage layout. Keys with no case below go
                        // to the default and are saved as settings. plus the key, with their value
                        // as text.
                        JSONObject jsonSettings = jsonObject.getJSONObject("settings");
                        Iterator<String> settingKeys = jsonSettings.keys();
                        while (settingKeys.hasNext()) {
                            String settingsKey = settingKeys.next();
                            switch (settingsKey) {
                                // Any value other than false counts as enabled and must then be an
                                // object, or getJSONObject throws. settings.wall.video holds the
                                // on or off flag for the whole wall block.
                                case "wall":
                                    if (!jsonSettings.getString("wall").equals("false")) {
                                        localStorage.save("settings.wall.video", "true");
                                        JSONObject jsonSettingsWall = jsonSettings.getJSONObject("wall");
                                        Iterator<String> wallKeys = jsonSettingsWall.keys();
                                        while (wallKeys.hasNext()) {
                                            String wallKey = wallKeys.next();
                                            switch (wallKey) {
                                                // Nested share and video objects are flattened one
                                                // level deeper. For example, share key k becomes
                                                // settings.wall.share.k, while any other wall key k
                                                // becomes settings.wall.k.
                                                case "share":
                                                    JSONObject jsonShare = jsonSettings.getJSONObject("wall").getJSONObject("share");
                                                    Iterator<String> shareKeys = jsonShare.keys();
                                                    while (shareKeys.hasNext()) {
                                                        String shareKey = shareKeys.next();
                                                        localStorage.save("settings.wall.share." + shareKey, jsonShare.getString(shareKey));
                                                        localStorage.save("settings.wall.share." + shareKey, jsonShare.getString(shareKey));
                                                    }
                                                    break;
                                                // These keys share the settings.wall.video. prefix
                                                // with the on/off flag stored under
                                                // settings.wall.video itself, but the flag and each
                                                // sub-key are separate storage entries.
                                                case "video":
                                                    JSONObject jsonVideo = jsonSettings.getJSONObject("wall").getJSONObject("video");
                                                    Iterator<String> videoKeys = jsonVideo.keys();
                                                    while (videoKeys.hasNext()) {
                                                        String videoKey = videoKeys.next();
                                                        localStorage.save("settings.wall.video." + videoKey, jsonVideo.getString(videoKey));
                                                    }
                                                    break;
                                                default:
                                                    localStorage.save("settings.wall." + wallKey, jsonSettingsWall.getString(wallKey));
                                                    break;
                                            }
                                        }
                                    } else {
                                        localStorage.save("settings.wall.video", "false");
                                    }
                                    break;
                                // The rating block has no on/off check. It must be an object, and
                                // each key k is stored as settings.rating.k.
                                case "rating":
                                    JSONObject jsonRating = jsonSettings.getJSONObject("rating");
                                    Iterator<String> ratingKeys = jsonRating.keys();
                                    while (ratingKeys.hasNext()) {
                                        String ratingKey = ratingKeys.next();
                                        localStorage.save("settings.rating." + ratingKey, jsonRating.getString(ratingKey));
                                    }
                                    break;
                                // An enabled poll sets settings.poll to true. Its options array
                                // becomes SurveyItems, and every other poll key is stored as
                                // settings.poll. plus the key.
                                case "poll":
                                    if (!jsonSettings.getString("poll").equals("false")) {
                                        localStorage.save("settings.poll", "true");
                                        JSONObject jsonInteraction = jsonSettings.getJSONObject("poll");
                                        Iterator<String> interactionKeys = jsonInteraction.keys();
                                        while (interactionKeys.hasNext()) {
                                            String interactionKey = interactionKeys.next();
                                            if (interactionKey.equals("options")) {
                                                JSONArray jsonInteractionItems = jsonInteraction.getJSONArray("options");
                                                for (int i = 0; i < jsonInteractionItems.length(); i++) {
                                                    JSONObject jsonInteractionItem = jsonInteractionItems.getJSONObject(i);
                                                    // A missing votes count defaults to 1 here, while
                                                    // fetchChannelPoll uses 0. A missing image becomes
                                                    // an empty string. id and label are required.
                                                    SurveyItem surveyItem = new SurveyItem(jsonInteractionItem.getString("id")
                                                            , jsonInteractionItem.getString("label")
                                                            , jsonInteractionItem.optString("votes", "1")
                                                            , jsonInteractionItem.optString("image", ""));
                                                    // An option is marked as voted when its id equals
                                                    // the value stored under survey_voted_ plus the poll
                                                    // id. A poll without an id key makes getString throw
                                                    // and ends the whole parse.
                                                    if (surveyItem.getId().equals(localStorage.getString("survey_voted_" + jsonInteraction.getString("id"), ""))) {
                                                        surveyItem.setStatus(true);
                                                    }
                                                    surveyItems.add(surveyItem);
                                                }
                                            } else {
                                                localStorage.save("settings.poll." + interactionKey, jsonInteraction.getString(interactionKey));
                                            }
                                        }

                                        // The total comes from settings.poll.votes. The loop above
                                        // has just saved it if the poll carries a votes key.
                                        // Otherwise an earlier stored value, or 0, is used.
                                        double votes = Double.parseDouble(localStorage.getString("settings.poll.votes", "0"));
                                        // voteEach is the number of votes worth one percent. With
                                        // 250 votes in total it is 2.5.
                                        double voteEach = votes / 100;

                                        //set the percentages of the survey items
                                        for (int i = 0; i < surveyItems.size(); i++) {
                                            // Every entry is a SurveyItem, so the type check
                                            // always passes here. The percentage is set on each
                                            // item in list order.
                                            if (surveyItems.get(i) instanceof SurveyItem) {
                                                double tempVote = Double.parseDouble(((SurveyItem) surveyItems.get(i)).getVotes());
                                                // Continuing the example, an option with 100 votes
                                                // gets 100 / 2.5 = 40. The int cast truncates, so
                                                // 33.9 becomes 33, and the percentages can add up to
                                                // less than 100.
                                                int percentage = (int) (tempVote / voteEach);
                                                ((SurveyItem) surveyItems.get(i)).setPercentage(percentage);
                                            }
                                        }
                                    } else {
                                        localStorage.save("settings.poll", "false");
                                    }
                                    break;
                                // An enabled leaderboard sets settings.leaderboard.status to true.
                                // Activities become LeaderboardPointTableItems, and every other
                                // key is stored as settings.leaderboard. plus the key.
                                case "leaderboard":
                                    if (!jsonSettings.getString("leaderboard").equals("false")) {
                                        localStorage.save("settings.leaderboard.status", "true");
                                        JSONObject jsonLeaderboard = jsonSettings.getJSONObject("leaderboard");
                                        Iterator<String> leaderboardKeys = jsonLeaderboard.keys();
                                        while (leaderboardKeys.hasNext()) {
                                            String leaderboardKey = leaderboardKeys.next();
                                            // Activities are appended to the shared field. They
                                            // reach the listener through onChannelDetailsParsed at
                                            // the end of this parse.
                                            if (leaderboardKey.equals("activities")) {
                                                JSONArray activities = jsonLeaderboard.getJSONArray("activities");
                                                for (int i = 0; i < activities.length(); i++) {
                                                    JSONObject obj = activities.getJSONObject(i);
                                                    // When popup is present, its title, description and
                                                    // timeout are all required. When it is absent, the
                                                    // item gets false and three empty strings.
                                                    boolean popupExists = obj.has("popup");
                                                    LeaderboardPointTableItem leaderboardPointTableItem = popupExists ? new LeaderboardPointTableItem(obj.getString("id")
                                                            , obj.getString("description")
                                                            , obj.getString("image")
                                                            , obj.getString("points")
                                                            , obj.getString("event")
                                                            , true
                                                            , obj.getJSONObject("popup").getString("title")
                                                            , obj.getJSONObject("popup").getString("description")
                                                            , obj.getJSONObject("popup").getString("timeout")) : new LeaderboardPointTableItem(obj.getString("id")
                                                            , obj.getString("description")
                                                            , obj.getString("image")
                                                            , obj.getString("points")
                                                            , obj.getString("event")
                                                            , false
                                                            , ""
                                                            , ""
                                                            , "");
                                                    leaderboardPointTableItems.add(leaderboardPointTableItem);
                                                }
                                            } else {
                                                // Keys stored here use the settings.leaderboard.
                                                // prefix, next to the status flag written above.
                                                localStorage.save("settings.leaderboard." + leaderboardKey, jsonLeaderboard.getString(leaderboardKey));
                                            }
                                        }
                                    } else {
                                        localStorage.save("settings.leaderboard.status", "false");
                                    }
                                    break;
                                // The on/off flag is written under settings.socialFeed, while each
                                // tab key k is stored as settings.socialFeedTabs.k.
                                case "socialFeedTabs":
                                    if (!jsonSettings.getString("socialFeedTabs").equals("false")) {
                                        // Any value other than false must be an object, or
                                        // getJSONObject throws and the rest of the settings are
                                        // not stored.
                                        localStorage.save("settings.socialFeed", "true");
                                        JSONObject jsonVirtualItem = jsonSettings.getJSONObject("socialFeedTabs");
                                        Iterator<String> leaderboardKeys = jsonVirtualItem.keys();
                                        while (leaderboardKeys.hasNext()) {
                                            String virtualItemKey = leaderboardKeys.next();
                                            localStorage.save("settings.socialFeedTabs." + virtualItemKey, jsonVirtualItem.getString(virtualItemKey));
                                            localStorage.save("settings.socialFeedTabs." + virtualItemKey, jsonVirtualItem.getString(virtualItemKey));
                                        }
                                    } else {
                                        localStorage.save("settings.socialFeed", "false");
                                    }
                                    break;
                                // The on/off flag goes under settings.virtualItem.status. Each key
                                // k of the object is stored as settings.virtualItem.k.
                                case "virtualItem":
                                    if (!jsonSettings.getString("virtualItem").equals("false")) {
                                        localStorage.save("settings.virtualItem.status", "true");
                                        JSONObject jsonVirtualItem = jsonSettings.getJSONObject("virtualItem");
                                        Iterator<String> leaderboardKeys = jsonVirtualItem.keys();
                                        while (leaderboardKeys.hasNext()) {
                                            String virtualItemKey = leaderboardKeys.next();
                                            localStorage.save("settings.virtualItem." + virtualItemKey, jsonVirtualItem.getString(virtualItemKey));
                                            localStorage.save("settings.virtualItem." + virtualItemKey, jsonVirtualItem.getString(virtualItemKey));
                                        }
                                    } else {
                                        localStorage.save("settings.virtualItem.status", "false");
                                    }
                                    break;
                                // This block writes the setting that every error path in this
                                // class reads. When enabled, url and type are stored. A false
                                // value removes both keys, so the gate then reads an empty string
                                // and nothing goes to ACRA. The new value only affects errors
                                // raised after this point.
                                case "crashReporting":
                                    if (!jsonSettings.getString(settingsKey).equals("false")) {
                                        localStorage.save("settings." + settingsKey + ".url", jsonSettings.getJSONObject(settingsKey).getString("url"));
                                        localStorage.save("settings." + settingsKey + ".type", jsonSettings.getJSONObject(settingsKey).getString("type"));
                                    } else {
                                        // Removal, not an empty save, is what turns reporting off.
                                        // Both keys are cleared.
                                        localStorage.remove("settings." + settingsKey + ".url");
                                        localStorage.remove("settings." + settingsKey + ".type");
                                    }
                                    break;
                                // The comment block must hold both socialFeed and wall. Their
                                // values are stored as settings.socialFeed.comment and
                                // settings.wall.comment.
                                case "comment":
                                    localStorage.save("settings.socialFeed." + settingsKey, jsonSettings.getJSONObject("comment").getString("socialFeed"));
                                    localStorage.save("settings.wall." + settingsKey, jsonSettings.getJSONObject("comment").getString("wall"));
                                    break;
                                default:
                                    // Unhandled settings keep their value as text. An object or
                                    // array value is stored as its JSON text.
                                    localStorage.save("settings." + settingsKey, jsonSettings.getString(settingsKey));
                                    break;
                            }

                        }
                    }

                    // The android version is stored as text. The session value must be an int,
                    // because getInt throws on anything that is not numeric.
                    if (jsonObject.has("version")) {
                        if (jsonObject.getJSONObject("version").has("android")) {
                            localStorage.save("application.version.android", jsonObject.getJSONObject("version").getString("android"));
                        }
                        if (jsonObject.getJSONObject("version").has("session")) {
                            localStorage.save("update.application.session", jsonObject.getJSONObject("version").getInt("session"));
                        }
                    }

                    // The listener runs only after the whole reply has parsed. The webPosition
                    // list and leaderboardPointTableItems are the fields themselves. surveyItems
                    // is new for this reply.
                    if (listener != null) {
                        listener.onChannelDetailsParsed(blogPosition
                                , socialFeedPosition
                                , leaderboardPosition
                                , surveyPosition
                                , wallPosition
                                , calendarPosition
                                , crossPromotionPosition
                                , webPosition
                                , leaderboardPointTableItems
                                , surveyItems);
                    }

                } catch (JSONException e) {
                    // On any JSON error the listener is not called, and the menu lists, storage
                    // and Theme values keep whatever was written before the failing key.
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }


    /**
     * Network request methods: each one builds a request, sends it asynchronously,
     * parses the JSON reply and passes the result to the listener.
     */

    public void fetchChannelPoll() {

        // Fetches the active poll by itself and turns it into SurveyItems with percentages. It
        // also rewrites the settings.poll storage keys that fetchChannelDetails fills from its own
        // settings block.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelPoll(
                        context.getResources().getString(R.string.channel_id),
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        // Network failures only reach the crash-report gate. onSurveyRefresh is not called.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No status check is made. An error page that is not JSON ends in the broad catch
                // below.
                final String myResponse = response.body().string();
                response.body().close();

                // The list is typed as Object but only receives SurveyItems.
                ArrayList<Object> mList = new ArrayList<>();
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(myResponse);

                    // A reply that carries an error key turns the poll off in storage and produces
                    // no options, so the listener is not called.
                    if (!jsonObject.has("error")) {

                        localStorage.save("settings.poll", "true");
                        // A poll without an image stores an empty string, so an image saved for an
                        // earlier poll is overwritten.
                        if (jsonObject.has("image")) {
                            localStorage.save("settings.poll.image", jsonObject.getString("image"));
                        } else {
                            localStorage.save("settings.poll.image", "");
                        }
                        // successMessage is optional and defaults to empty. startedAt, on the next
                        // line, is required and stored under settings.poll.time.
                        localStorage.save("settings.poll.successMessage", jsonObject.optString("successMessage", ""));
                        // This is stored under settings.poll.time. startedAt is also stored again
                        // later as settings.poll.startedAt, because the generic loop below stores
                        // every key except options.
                        localStorage.save("settings.poll.time", jsonObject.getString("startedAt"));

                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.equals("options")) {
                                JSONArray dataArray = jsonObject.getJSONArray("options");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject childArray = dataArray.getJSONObject(i);

                                    // A missing votes count is 0 here, unlike the 1 used in
                                    // fetchChannelDetails. A missing image becomes an empty
                                    // string, which the check below relies on.
                                    SurveyItem surveyItem = new SurveyItem(
                                            childArray.getString("id"),
                                            childArray.getString("label"),
                                            childArray.optString("votes", "0"),
                                            childArray.optString("image", ""));

                                    // The option matching the stored vote for this poll id is
                                    // marked as voted. If that option has an image, the image is
                                    // also saved under survey_voted_image_ plus the poll id.
                                    if (surveyItem.getId().equals(localStorage.getString("survey_voted_" + jsonObject.getString("id"), ""))) {
                                        surveyItem.setStatus(true);
                                        if (!surveyItem.getImage().equals("")) {
                                            localStorage.save("survey_voted_image_" + jsonObject.getString("id"), surveyItem.getImage());
                                        }
                                    }

                                    mList.add(surveyItem);
                                }

                            } else {
                                // Every key except options is stored as settings.poll. plus the
                                // key, including votes. The percentage step below therefore uses
                                // this reply's total when the reply has one.
                                localStorage.save("settings.poll." + key, jsonObject.getString(key));
                            }
                        }
                    } else {
                        localStorage.save("settings.poll", "false");
                    }

                    // Votes per percent is the total divided by 100. For example, a total of 400
                    // gives 4, and an option with 90 votes gets (int) 22.5 = 22.
                    double votesPerPercent = Double.parseDouble(localStorage.getString("settings.poll.votes", "0")) / 100;
                    int percentage;
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i) instanceof SurveyItem) {
                            percentage = (int) (Double.parseDouble(((SurveyItem) mList.get(i)).getVotes()) / votesPerPercent);
                            ((SurveyItem) mList.get(i)).setPercentage(percentage);
                        }

                        // The listener is called inside the loop, on the last item. An empty
                        // options array therefore never triggers onSurveyRefresh.
                        if (i + 1 == mList.size()) {
                            if (listener != null)
                                listener.onSurveyRefresh(mList);
                        }
                    }

                } catch (Exception ex) {
                    // The broad catch also takes NumberFormatException from a non-numeric vote
                    // count. The listener is then not called.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * Uses the same video-list endpoint as fetchWidgetListData, with the fixed order value
     * -viewHistory.lastWeek and 1 passed in the listCount position.
     */
    public void fetchWeeklyMostWatched() {

        // The playlist is created before the request and filled by the callback, so each call has
        // its own result object.
        final Item.Playlist moreVideos = new Item.Playlist();

        Request request = new Request.Builder()
                .url(Endpoints.getChannelVideos(
                		context.getResources().getString(R.string.channel_id),
                		"-viewHistory.lastWeek",
                        1,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No status check is made. A non-2xx body that is not a JSON array ends in the
                // catch with no listener call.
                final String myResponse = response.body().string();
                response.body().close();

                JSONArray dataArray;
                JSONObject childArray;

                try {
                    // The reply must be a top-level array. Each element needs id, title,
                    // thumbnail, date and duration, and a single missing field drops the whole
                    // list.
                    dataArray = new JSONArray(myResponse);

                    for (int i = 0; i < dataArray.length(); i++) {

                        childArray = dataArray.getJSONObject(i);
                        Item.Video video = new Item.Video();

                        // Fields are copied into the video's string map under the same names the
                        // server uses.
                        video.videoObjectsString.put("id", childArray.getString("id"));
                        video.videoObjectsString.put("title", childArray.getString("title"));
                        video.videoObjectsString.put("thumbnail", childArray.getString("thumbnail"));
                        video.videoObjectsString.put("date", childArray.getString("date"));
                        video.videoObjectsString.put("duration", childArray.getString("duration"));

                        moreVideos.objects.add(video);
                    }

                    // An empty array still reaches the listener, as an empty playlist.
                    if (listener != null)
                        listener.onWeeklyMostWatchedFetched(moreVideos);

                } catch (Exception ex) {
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * firstLocationShift puts the given video first in the result, ahead of the fetched similar
     * videos. checkPlayNow also overwrites that video's thumbnail with its thumbnailS value. This
     * changes the caller's own object, not a copy.
     */
    public void fetchVideoSimilars(final Item.Video video, final boolean firstLocationShift, final boolean checkPlayNow) {

        final Item.Playlist similarVideos = new Item.Playlist();
        // Without firstLocationShift the result holds only the fetched videos, and the passed
        // video is used just for its id.
        if (firstLocationShift) {
            if (checkPlayNow) {
                video.videoObjectsString.put("thumbnail", video.videoObjectsString.get("thumbnailS"));
            }
            // Added before the request, so it stays first whatever order the server returns.
            similarVideos.objects.add(video);
        }

        // The video id must be present in the string map. Its value is passed as the first
        // endpoint argument.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelVideoSimilars(
                		video.videoObjectsString.get("id"),
                		context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.channel_id),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx reply closes the body and throws. The listener is not called, even
                // when the given video was already added to the result.
                if (!response.isSuccessful()) { response.body().close(); throw new IOException("Unexpected code " + response); }

                final String myResponse = response.body().string();
                response.body().close();
                JSONArray dataArray;
                JSONObject childArray;

                try {
                    // The reply is a top-level array of videos, each needing id, thumbnail, title,
                    // duration and date.
                    dataArray = new JSONArray(myResponse);

                    for (int i = 0; i < dataArray.length(); i++) {

                        childArray = dataArray.getJSONObject(i);
                        // This local variable hides the method parameter of the same name. The
                        // parameter was added to the list before the request.
                        Item.Video video = new Item.Video();

                        video.videoObjectsString.put("id", childArray.getString("id"));
                        video.videoObjectsString.put("thumbnail", childArray.getString("thumbnail"));
                        video.videoObjectsString.put("title", childArray.getString("title"));
                        video.videoObjectsString.put("duration", childArray.getString("duration"));
                        video.videoObjectsString.put("date", childArray.getString("date"));

                        similarVideos.objects.add(video);
                    }

                    if (listener != null)
                        listener.onSimilarVideosFetched(similarVideos);

                } catch (Exception ex) {
                    // The catch takes any Exception and prints it before the crash-report gate.
                    // The listener is not called.
                    ex.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * Searches the channel's videos for the query and passes a playlist of results to the
     * listener. The analytics tracker gets search_completed or search_failed.
     */
    public void fetchSearchedVideoDetails(String query) {

        String filteredTerm = null;
        try {
            // ISO-8859-1 is a charset every Java platform must support, so this catch should not
            // run in practice. If it did, filteredTerm would stay null and still be passed to the
            // endpoint.
            filteredTerm = URLEncoder.encode(query, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                ACRA.getErrorReporter().handleException(ex);
            }
        }

        // The encoded term goes into the URL. Characters outside ISO-8859-1 are replaced during
        // encoding.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelSearchResults(
                        context.getResources().getString(R.string.channel_id),
                        filteredTerm,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // search_failed is sent only for network failures. A non-2xx reply throws before
                // search_completed, so it sends neither event.
                utils.getGoogleAnalytics().sendEventAnalytics("search", "search_failed");
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) { response.body().close(); throw new IOException("Unexpected code " + response); }

                final String myResponse = response.body().string();
                response.body().close();

                // search_completed is sent as soon as a 2xx body has been read, before parsing, so
                // a reply that then fails to parse still counts as completed.
                utils.getGoogleAnalytics().sendEventAnalytics("search", "search_completed");

                try {
                    JSONObject jsonObject = new JSONObject(myResponse);

                    // Search results sit under a results key inside an object, unlike the other
                    // video lists, which are top-level arrays.
                    JSONArray dataArray = jsonObject.getJSONArray("results");

                    final Item.Playlist searchedVideos = new Item.Playlist();

                    for (int i = 0; i < dataArray.length(); i++) {
                        Item.Video video = new Item.Video();
                        // Each result is looked up again by index for every field. All five fields
                        // are required.
                        video.videoObjectsString.put("id", dataArray.getJSONObject(i).getString("id"));
                        video.videoObjectsString.put("title", dataArray.getJSONObject(i).getString("title"));
                        video.videoObjectsString.put("thumbnail", dataArray.getJSONObject(i).getString("thumbnail"));
                        video.videoObjectsString.put("date", dataArray.getJSONObject(i).getString("date"));
                        video.videoObjectsString.put("duration", dataArray.getJSONObject(i).getString("duration"));
                        searchedVideos.objects.add(video);
                    }

                    // An empty results array still notifies the listener, with an empty playlist.
                    if (listener != null)
                        listener.onVideoSearched(searchedVideos);

                } catch (Exception ex) {
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * orderType and listCount are passed to the endpoint unchanged. fetchWeeklyMostWatched calls
     * the same endpoint with fixed values.
     */
    public void fetchWidgetListData(String orderType, int listCount) {
        final Item.Playlist moreVideos = new Item.Playlist();

        // The order string is sent as given, so the caller must pass a value the server accepts.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelVideos(
                		context.getResources().getString(R.string.channel_id),
                        orderType,
                        listCount,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No status check is made. A body that is not a JSON array is handled by the broad
                // catch.
                final String myResponse = response.body().string();
                response.body().close();

                JSONArray dataArray;
                JSONObject childArray;

                try {
                    // The same five video fields as the other list methods are required for every
                    // element.
                    dataArray = new JSONArray(myResponse);

                    for (int i = 0; i < dataArray.length(); i++) {

                        childArray = dataArray.getJSONObject(i);
                        Item.Video video = new Item.Video();

                        video.videoObjectsString.put("id", childArray.getString("id"));
                        video.videoObjectsString.put("title", childArray.getString("title"));
                        video.videoObjectsString.put("thumbnail", childArray.getString("thumbnail"));
                        video.videoObjectsString.put("date", childArray.getString("date"));
                        video.videoObjectsString.put("duration", childArray.getString("duration"));

                        moreVideos.objects.add(video);
                    }

                    // The widget result goes to its own listener method, onWidgetPlaylistFetched.
                    if (listener != null)
                        listener.onWidgetPlaylistFetched(moreVideos);

                } catch (Exception ex) {
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * playlistInitial selects the playlist on the server and is passed back unchanged to the
     * listener together with the result.
     */
    public void fetchUserListData(final String playlistInitial) {

        // The playlist's own title and next value go into playlistObjects. The videos go into
        // objects.
        final Item.Playlist moreVideos = new Item.Playlist();
        final Item.Playlist temp = new Item.Playlist();

        Request request = new Request.Builder()
                .url(Endpoints.getChannelPlaylist(
                        playlistInitial,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No status check is made. A non-JSON body goes to the broad catch.
                final String myResponse = response.body().string();
                response.body().close();

                JSONArray dataArray;
                JSONObject childObject, childArray;

                try {
                    // The reply is an object with name, next and videos, all required.
                    childObject = new JSONObject(myResponse);
                    // The server's name becomes the playlist title key.
                    moreVideos.playlistObjects.put("title", childObject.getString("name"));
                    // next is stored as text. getString would also turn a JSON null into the text
                    // null.
                    moreVideos.playlistObjects.put("next", childObject.getString("next"));
                    // Each element needs id, title, thumbnail, date and duration.
                    dataArray = childObject.getJSONArray("videos");

                    for (int i = 0; i < dataArray.length(); i++) {

                        childArray = dataArray.getJSONObject(i);
                        Item.Video video = new Item.Video();

                        video.videoObjectsString.put("id", childArray.getString("id"));
                        video.videoObjectsString.put("title", childArray.getString("title"));
                        video.videoObjectsString.put("thumbnail", childArray.getString("thumbnail"));
                        video.videoObjectsString.put("date", childArray.getString("date"));
                        video.videoObjectsString.put("duration", childArray.getString("duration"));

                        moreVideos.objects.add(video);
                        temp.objects.add(video);
                    }

                    // The result goes to the listener with the playlist key it was requested for.
                    if (listener != null)
                        listener.onUserPlaylistFetched(moreVideos, playlistInitial);

                } catch (Exception ex) {
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * Fetches full details for one video and copies them into three maps of a new Item.Video:
     * videoObjectsString, paramsObject and userObject. The fetch time goes to the listener, which
     * receives the new object, not the one passed in.
     */
    public void fetchVideoDetails(Item.Video video) {
        // Each call keeps its own start time, so overlapping calls measure independently.
        final long startTime = Calendar.getInstance().getTimeInMillis();

        // The id comes from the passed video's string map, and the device type from utils is sent
        // with it.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelVideo(
                        video.videoObjectsString.get("id"),
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version),
                        utils.getDeviceType()
                ))
                .build();

        // The id is captured before enqueueing, so the failure callbacks can name the video even
        // if the caller's map changes later.
        final String videoid = video.videoObjectsString.get("id");

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and parse failures go to separate listener methods. A non-2xx
                // reply is reported as a read failure.
                if (listener != null) {
                    listener.onVideoDataReadFailed(videoid);
                }
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    response.body().close();
                    if (listener != null) {
                        listener.onVideoDataReadFailed(videoid);
                    }
                    throw new IOException("Unexpected code " + response);
                }

                // Reached only for 2xx replies. The body text is kept, because the parser below
                // re-reads it several times.
                final String myResponse = response.body().string();
                response.body().close();

                try {

						// Every getString below is required. The first missing key aborts the
						// whole parse and reports a parse failure for this id.
						final Item.Video details = new Item.Video();
						JSONObject childObject;

						// childObject is reused as a cursor. The reply is parsed again each time
						// the code needs the root after descending into a nested object.
						childObject = new JSONObject(myResponse);
						// These root fields are required before count is read.
						details.videoObjectsString.put("adcatid", childObject.getString("adcatid"));
						details.videoObjectsString.put("addDate", childObject.getString("addDate"));
						details.videoObjectsString.put("catId", childObject.getString("catId"));

						// The count object supplies comments, likes and views, stored as text in
						// the string map.
						childObject = childObject.getJSONObject("count");
						details.videoObjectsString.put("comments", childObject.getString("comments"));
						details.videoObjectsString.put("likes", childObject.getString("likes"));
						details.videoObjectsString.put("views", childObject.getString("views"));

						// Parsed again to get back to the root after reading count.
						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("description", childObject.getString("description"));
						// The string map's duration comes from durationFormatted, while the params
						// map's duration comes from params.duration, so the two keys can hold
						// different text.
						details.videoObjectsString.put("duration", childObject.getString("durationFormatted"));
						details.videoObjectsString.put("id", childObject.getString("id"));

						// All fourteen params keys are required, and each is copied as text into
						// paramsObject.
						childObject = childObject.getJSONObject("params");
						details.paramsObject.put("adTimeout", childObject.getString("adTimeout"));
						details.paramsObject.put("adVastTimeout", childObject.getString("adVastTimeout"));
						details.paramsObject.put("adVideoStartTimeout", childObject.getString("adVideoStartTimeout"));
						details.paramsObject.put("contenttype", childObject.getString("contenttype"));
						details.paramsObject.put("catid", childObject.getString("catid"));
						details.paramsObject.put("duration", childObject.getString("duration"));
						details.paramsObject.put("info", childObject.getString("info"));
						details.paramsObject.put("userid", childObject.getString("userid"));
						details.paramsObject.put("videoid", childObject.getString("videoid"));
						details.paramsObject.put("wVID", childObject.getString("wVID"));
						details.paramsObject.put("listid", childObject.getString("listid"));
						details.paramsObject.put("virgulid", childObject.getString("virgulid"));
						details.paramsObject.put("trafficsource", childObject.getString("trafficsource"));
						details.paramsObject.put("trafficoutsource", childObject.getString("trafficoutsource"));

						// Back to the root for shareUrl, then into streaming.
						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("shareUrl", childObject.getString("shareUrl"));

						// streaming must contain method and url. For any method other than dash,
						// urlHD is also required.
						childObject = childObject.getJSONObject("streaming");
						details.videoObjectsString.put("method", childObject.getString("method"));
						// For dash only url is stored. Every other method also stores urlHD.
						if (details.videoObjectsString.get("method").equals("dash"))
							details.videoObjectsString.put("url", childObject.getString("url"));
						else {
							// Same url key as in the dash branch, so readers find the stream url
							// in the same place either way.
							details.videoObjectsString.put("url", childObject.getString("url"));
							details.videoObjectsString.put("urlHD", childObject.getString("urlHD"));
						}

						// Parsed again for the thumbnails and title, then the cursor moves into
						// user.
						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("thumbnailB", childObject.getString("thumbnailB"));
						details.videoObjectsString.put("thumbnailS", childObject.getString("thumbnailS"));
						details.videoObjectsString.put("title", childObject.getString("title"));

						// Five user fields are required and stored in userObject.
						childObject = childObject.getJSONObject("user");
						details.userObject.put("id", childObject.getString("id"));
						details.userObject.put("name", childObject.getString("name"));
						details.userObject.put("picture", childObject.getString("picture"));
						details.userObject.put("videoCount", childObject.getString("videoCount"));
						details.userObject.put("viewCount", childObject.getString("viewCount"));

						// The last root read is videoUrl, then timing is measured.
						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("videoUrl", childObject.getString("videoUrl"));
						// The elapsed time covers request, transfer and parse. For example, a
						// start at 1000 ms and an end at 1350 ms gives 350, stored as the text 350
						// and passed as a long.
						long loadEnd = Calendar.getInstance().getTimeInMillis();
						long loadTotal = (loadEnd - startTime);
						// This records the duration of this fetch.
						details.paramsObject.put("loadtime", "" + loadTotal);

						if (listener != null)
							listener.onVideoDataFetched(details, loadTotal);

                } catch (Exception ex) {
                    // A parse failure is reported only when the id was known at request time.
                    if (videoid != null) {
                        if (listener != null) {
                            listener.onVideoDataParseFailed(videoid);
                        }
                    }

                    // The broad catch also takes the NullPointerException from get("method") if
                    // the method key were missing from the map.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }


    // Performs network requests: fetches leaderboard activities, channel social feed entries and
    // channel blog posts, parses the JSON responses, and passes the results to the listener.

    public void fetchLeaderboardActivities() {

        // A new list replaces the shared field, so activities added earlier by fetchChannelDetails
        // are not part of this result.
        this.leaderboardPointTableItems = new ArrayList<>();

        // Only the API version is passed to the endpoint. The channel id and language are not
        // sent.
        Request request = new Request.Builder()
            .url(Endpoints.getLeaderboardActivities(context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made. Text that is not a JSON array ends in the catch with no
                // listener call.
                String json = response.body().string();

                response.body().close();

                JSONArray jsonArray;

                try {
                    // The reply is a top-level array of activities.
                    jsonArray = new JSONArray(json);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // popup is detected by presence only. Its title, description and timeout
                        // must all exist when it is there.
                        boolean hasPopup = false;

                        if (jsonObject.has("popup")) {
                            hasPopup = true;
                        }

                        // Without a popup, the item gets false and three empty strings, the same
                        // shape fetchChannelDetails builds.
                        LeaderboardPointTableItem activity =
                            hasPopup ? new LeaderboardPointTableItem(jsonObject.getString("id"), jsonObject.getString("description"), jsonObject.getString("image"), jsonObject.getString("points"), jsonObject.getString("event"), true, jsonObject.getJSONObject("popup").getString("title"), jsonObject.getJSONObject("popup").getString("description"), jsonObject.getJSONObject("popup").getString("timeout")) : new LeaderboardPointTableItem(jsonObject.getString("id"), jsonObject.getString("description"), jsonObject.getString("image"), jsonObject.getString("points"), jsonObject.getString("event"), false, "", "", "");

                        leaderboardPointTableItems.add(activity);
                    }

                    // The listener receives the field itself, which a later call to this method or
                    // fetchChannelDetails may replace or extend.
                    if (listener != null) {
                        listener.onLeaderboardActivitiesFetched (leaderboardPointTableItems);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Fetches one feed post and builds the same SocialFeedItem that the list methods build. isBlog
     * is only handed back to the listener with the result.
     */
    public void fetchChannelSocialFeedSingle(final String id, boolean hasComment, final boolean isBlog) {

        // The post id goes to the endpoint directly. No channel id is sent.
        Request request = new Request.Builder()
            .url(Endpoints.getChannelFeedSingle(id, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        // Network failures are ignored here, without ACRA and without a listener call.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made. A non-JSON body only prints a stack trace in the catch.
                String json = response.body().string();

                response.body().close();

                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(json);

                    SocialFeedItem item;
                    String username;
                    String type="";

                    // Posts on the twitter platform take the username field as the name. Every
                    // other platform uses name.
                    if (jsonObject.getString("platform").equals("twitter")) {
                        username = jsonObject.getString("username");
                    }
                    else {
                        username = jsonObject.getString("name");
                    }

                    // type is optional and defaults to an empty string.
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    }

                    // Four branches cover video present or absent against url being the text null
                    // or not. A null url and a missing video each become an empty string. For
                    // example, video present with url null gives url empty and the video value.
                    if (jsonObject.has("video") && !jsonObject.getString("url").equals("null")) {
                        item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, jsonObject.getString("url"), jsonObject.getString("content"), jsonObject.getString("video"), type);
                    }
                    else if (!jsonObject.has("video") && !jsonObject.getString("url").equals("null")) {
                        // No video key, so the video argument is an empty string, while url is
                        // kept as sent.
                        item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, jsonObject.getString("url"), jsonObject.getString("content"), "", type);
                    }
                    else if (jsonObject.has("video") && jsonObject.getString("url").equals("null")){
                        item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, "", jsonObject.getString("content"), jsonObject.getString("video"), type);
                    }
                    else {
                        item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, "", jsonObject.getString("content"), "", type);
                    }

                    // A title, when present, is stored as the blog title. Posts without one keep
                    // the constructor's default.
                    if (jsonObject.has("title")) {
                        item.setBlogTitle(jsonObject.getString("title"));
                    }

                    Comment.Normal comment;

                    // The first comment is parsed only when the caller asks for it. Its id and
                    // post are empty, and no mention is attached.
                    if (hasComment) {
                        if (jsonObject.has("first_comment")) {
                            JSONObject commentObject = jsonObject.getJSONObject("first_comment");
                            JSONObject commentUser = commentObject.getJSONObject("user");

                            // first_comment needs a user with id, name and avatar, plus comment,
                            // sentAt and sentAtTs.
                            comment = new Comment.Normal("", "", commentObject.getString("comment"), commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"), commentObject.getString("sentAt"), commentObject.getString("sentAtTs"), null);

                            // A badge is attached only when image exists and is not the text null.
                            // Then item, expires and image are all required.
                            if (commentUser.has("badge") && commentUser.getJSONObject("badge").has("image") && !commentUser.getJSONObject("badge").getString("image").equals("null")) {
                                JSONObject commentUserBadge = commentUser.getJSONObject("badge");

                                comment.setBadge(new Badge( commentUserBadge.getString("item"), commentUserBadge.getString("expires"), commentUserBadge.getString("image") ));
                            }
                        }
                        else {
                            comment = null;
                        }
                    }
                    else {
                        comment = null;
                    }

                    // The comment is set even when null, which clears any default comment on the
                    // item.
                    item.setComment(comment);

                    // total_comments is read only when a first comment was built, and is then
                    // required.
                    if (comment != null) {
                        item.setTotalComments(jsonObject.getString("total_comments"));
                    }

                    // Both dimensions must be ints.
                    if (jsonObject.has("dimensions")) {
                        item.setHeight(jsonObject.getJSONObject("dimensions").getInt("height"));
                        item.setWidth(jsonObject.getJSONObject("dimensions").getInt("width"));

                        // The width is cast to double before dividing, so 1080 by 1350 gives 0.8
                        // instead of the integer 0.
                        item.setRatio((double) item.getWidth()/item.getHeight());
                    }

                    // isBlog is passed through unchanged and has no effect on the parse.
                    if (listener != null) {
                        listener.onSingleFeedFetched(item, isBlog);
                    }
                }
                catch (JSONException e) {
                    // A parse failure is only printed. The listener is not told, and ACRA is not
                    // used here.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one page of the channel feed and passes the items to the listener with the page
     * number. hasComment decides whether each post's first comment is parsed.
     */
    public void fetchChannelSocialFeed(int page, String maxId, boolean hasComment) {

        Request request;

        // An empty maxId is sent as an empty string. Any other value is sent as it is.
        if (maxId.equals("")) {
            request = new Request.Builder()
                .url(Endpoints.getChannelFeed(context.getResources().getString(R.string.channel_id), page, "", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }
        else {
            request = new Request.Builder()
                .url(Endpoints.getChannelFeed(context.getResources().getString(R.string.channel_id), page, maxId, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }


        // The network failure path reports only through the crash-report gate.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                response.body().close();

                JSONArray jsonArray;
                // A new list for each reply, passed to the listener once all items have parsed.
                ArrayList<Object> socialFeedItems = new ArrayList<Object>();

                try {
                    // The page must be a top-level array. One malformed post drops the whole page.
                    jsonArray = new JSONArray(json);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SocialFeedItem item;
                        String username;
                        String type = "";

                        // Same name rule as the single-post method: username for the twitter
                        // platform, name otherwise.
                        if (jsonObject.getString("platform").equals("twitter")) {
                            username = jsonObject.getString("username");
                        }
                        else {
                            username = jsonObject.getString("name");
                        }

                        if (jsonObject.has("type")) {
                            type = jsonObject.getString("type");
                        }

                        // Same four-way choice between video and url as in
                        // fetchChannelSocialFeedSingle.
                        if (jsonObject.has("video") && !jsonObject.getString("url").equals("null")) {
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, jsonObject.getString("url"), jsonObject.getString("content"), jsonObject.getString("video"), type);
                        }
                        else if (!jsonObject.has("video") && !jsonObject.getString("url").equals("null")) {
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, jsonObject.getString("url"), jsonObject.getString("content"), "", type);
                        }
                        else if (jsonObject.has("video") && jsonObject.getString("url").equals("null")){
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, "", jsonObject.getString("content"), jsonObject.getString("video"), type);
                        }
                        else {
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, "", jsonObject.getString("content"), "", type);
                        }

                        if (jsonObject.has("title")) {
                            item.setBlogTitle(jsonObject.getString("title"));
                        }

                        Comment.Normal comment;

                        // With hasComment false, every item gets a null comment and no comment
                        // total.
                        if (hasComment) {
                            if (jsonObject.has("first_comment")) {
                                JSONObject commentObject = jsonObject.getJSONObject("first_comment");
                                JSONObject commentUser = commentObject.getJSONObject("user");

                                comment = new Comment.Normal("", "", commentObject.getString("comment"), commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"), commentObject.getString("sentAt"), commentObject.getString("sentAtTs"), null);

                                if (commentUser.has("badge") && commentUser.getJSONObject("badge").has("image") && !commentUser.getJSONObject("badge").getString("image").equals("null")) {
                                    JSONObject commentUserBadge = commentUser.getJSONObject("badge");

                                    comment.setBadge(new Badge( commentUserBadge.getString("item"), commentUserBadge.getString("expires"), commentUserBadge.getString("image") ));
                                }
                            }
                            else {
                                comment = null;
                            }
                        }
                        else {
                            comment = null;
                        }

                        item.setComment(comment);

                        if (comment != null) {
                            item.setTotalComments(jsonObject.getString("total_comments"));
                        }

                        if (jsonObject.has("dimensions")) {
                            item.setHeight(jsonObject.getJSONObject("dimensions").getInt("height"));
                            item.setWidth(jsonObject.getJSONObject("dimensions").getInt("width"));

                            item.setRatio((double) item.getWidth()/item.getHeight());
                        }

                        // Items keep the order of the reply array.
                        socialFeedItems.add(item);
                    }

                    // onSocialFeedFetched receives the same page number that was requested.
                    if (listener != null) {
                        listener.onSocialFeedFetched(socialFeedItems, page);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of blog posts with the same parser as the feed. The network type from utils
     * is also sent. Results go to onSocialFeedFetched, the same listener method the feed uses.
     */
    public void fetchChannelBlog(final int page, boolean hasComment) {

        // The network type string from utils is part of the URL.
        Request request = new Request.Builder()
            .url(Endpoints.getChannelBlog(context.getResources().getString(R.string.channel_id), page, utils.getNetworkType(), context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made. A body that is not a JSON array ends in the catch.
                String json = response.body().string();

                response.body().close();

                JSONArray jsonArray;
                // The list name follows the feed methods, since blog posts become SocialFeedItems
                // too.
                ArrayList<Object> socialFeedItems = new ArrayList<Object>();

                try {
                    jsonArray = new JSONArray(json);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SocialFeedItem item;
                        String username;
                        String type = "";

                        if (jsonObject.getString("platform").equals("twitter")) {
                            username = jsonObject.getString("username");
                        }
                        else {
                            username = jsonObject.getString("name");
                        }

                        if (jsonObject.has("type")) {
                            type = jsonObject.getString("type");
                        }

                        if (jsonObject.has("video") && !jsonObject.getString("url").equals("null")) {
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, jsonObject.getString("url"), jsonObject.getString("content"), jsonObject.getString("video"), type);
                        }
                        else if (!jsonObject.has("video") && !jsonObject.getString("url").equals("null")) {
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, jsonObject.getString("url"), jsonObject.getString("content"), "", type);
                        }
                        else if (jsonObject.has("video") && jsonObject.getString("url").equals("null")){
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, "", jsonObject.getString("content"), jsonObject.getString("video"), type);
                        }
                        else {
                            item = new SocialFeedItem(jsonObject.getString("id"), jsonObject.getString("likes"), jsonObject.getString("avatar"), jsonObject.getString("date"), jsonObject.getString("platform"), jsonObject.getString("image"), username, "", jsonObject.getString("content"), "", type);
                        }

                        if (jsonObject.has("title")) {
                            item.setBlogTitle(jsonObject.getString("title"));
                        }

                        Comment.Normal comment;

                        if (hasComment) {
                            if (jsonObject.has("first_comment")) {
                                JSONObject commentObject = jsonObject.getJSONObject("first_comment");
                                JSONObject commentUser = commentObject.getJSONObject("user");

                                comment = new Comment.Normal("", "", commentObject.getString("comment"), commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"), commentObject.getString("sentAt"), commentObject.getString("sentAtTs"), null);

                                if (commentUser.has("badge") && commentUser.getJSONObject("badge").has("image") && !commentUser.getJSONObject("badge").getString("image").equals("null")) {
                                    JSONObject commentUserBadge = commentUser.getJSONObject("badge");

                                    comment.setBadge(new Badge( commentUserBadge.getString("item"), commentUserBadge.getString("expires"), commentUserBadge.getString("image") ));
                                }
                            }
                            else {
                                comment = null;
                            }
                        }
                        else {
                            comment = null;
                        }

                        item.setComment(comment);

                        if (comment != null) {
                            item.setTotalComments(jsonObject.getString("total_comments"));
                        }

                        if (jsonObject.has("dimensions")) {
                            item.setHeight(jsonObject.getJSONObject("dimensions").getInt("height"));
                            item.setWidth(jsonObject.getJSONObject("dimensions").getInt("width"));

                            item.setRatio((double) item.getWidth()/item.getHeight());
                        }

                        // Titles, comments and dimensions are applied as in the feed methods
                        // before each item is added.
                        socialFeedItems.add(item);
                    }

                    // page is final here because the callback reads it when the listener is
                    // notified.
                    if (listener != null) {
                        listener.onSocialFeedFetched(socialFeedItems, page);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }


    /**
     * Helper class for Request operations
     */

    /**
     * Fetches Wall posts of Channel
     *
     * @param offsetTs   Last OffsetTs returned in previous responses
     * @param comments   Parse first comments of posts
     * @param offline    Flag passed on to the listener
     */
    public void fetchChannelWall(String offsetTs, final boolean comments, final boolean offline)
    {
        // The request is chosen once, from whether an offset was given.
        final Request request;

        // An empty offset requests the first page. Only that page's reply is checked for pinned
        // posts further down.
        if (offsetTs.equals(""))
        {
            // VIRGUL_ID is read from storage, with an empty string when absent, and sent with both
            // page requests.
            request = new Request.Builder().url(Endpoints.getChannelWallInitial(
                context.getResources().getString(R.string.channel_id),
                localStorage.getString("VIRGUL_ID", ""),
                "android",
                utils.getWallVideoStreamType(),
                utils.getNetworkType(),
                context.getResources().getString(R.string.language),
                context.getResources().getString(R.string.api_version)
            )).build();
        }
        else
        {
            // Later pages add the offset, normally the lastTs value from the previous call's
            // listener.
            request = new Request.Builder().url(Endpoints.getChannelWall(
                context.getResources().getString(R.string.channel_id),
                offsetTs,
                localStorage.getString("VIRGUL_ID", ""),
                "android",
                utils.getWallVideoStreamType(),
                utils.getNetworkType(),
                context.getResources().getString(R.string.language),
                context.getResources().getString(R.string.api_version)
            )).build();
        }

        // Failures report only through the crash-report gate. onWallFetched is not called.
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException exception)
            {
                if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    {
                        ACRA.getErrorReporter().handleException(exception);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                ArrayList<Object> objects = new ArrayList<>();
                // No status check is made. A non-JSON body ends in the catch with no listener
                // call.
                String cacheStr = response.body().string();
                response.body().close();

                try
                {
                    // The reply must be an object with a posts array.
                    JSONObject result = new JSONObject(cacheStr);
                    // A missing posts array throws, unlike fetchChannelWallUser, which checks for
                    // it first.
                    JSONArray array = result.getJSONArray("posts");

                    // lastTs stays empty for a page with no posts. Passing that back as offsetTs
                    // selects the first-page request again.
                    String lastTs = "";

                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        // Stays null when comments is false or the post has no first_comment.
                        Comment.Normal tmpComment = null;

                        // comments mirrors the hasComment flag of the feed methods.
                        if (comments)
                        {
                            if (object.has("first_comment"))
                            {
                                JSONObject comment = object.getJSONObject("first_comment");
                                JSONObject commentUser = comment.getJSONObject("user");
                                // The first comment gets empty id and post values and no mention.
                                tmpComment = new Comment.Normal(
                                    "", "", comment.getString("comment"),
                                    commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"),
                                    comment.getString("sentAt"), comment.getString("sentAtTs"), null
                                );

                                // The three nested checks match the single combined check used by
                                // the feed methods.
                                if (commentUser.has("badge"))
                                {
                                    if (commentUser.getJSONObject("badge").has("image"))
                                    {
                                        if (!commentUser.getJSONObject("badge").getString("image").equals("null"))
                                        {
                                            JSONObject badgeObj = commentUser.getJSONObject("badge");
                                            Badge badge = new Badge(
                                                badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image")
                                            );

                                            tmpComment.setBadge(badge);
                                        }
                                    }
                                }
                            }
                        }

                        // Posts without a user keep empty author fields, and no badge is read for
                        // them below.
                        String wallUser = "", wallAvatar = "", wallUsername = "";
                        if (object.has("user"))
                        {
                            wallUser = object.getJSONObject("user").getString("id");
                            wallAvatar = object.getJSONObject("user").getString("avatar");
                            wallUsername = object.getJSONObject("user").getString("name");
                        }

                        // id, sentAt, text, likes, image, type and hates are required for every
                        // post.
                        Wall.Normal tmp = new Wall.Normal(
                            object.getString("id"),
                            wallUser,
                            wallAvatar,
                            wallUsername,
                            object.getString("sentAt"),
                            object.getString("text"),
                            object.getString("likes"),
                            object.getString("image"),
                            object.getString("type"),
                            object.getString("hates"),
                            tmpComment,
                            null
                        );

                        // The video object is optional.
                        if (object.has("video"))
                        {
                            // get returns an Object, so only the empty string matches. A numeric
                            // id counts as present and the video is attached.
                            if (!object.getJSONObject("video").get("id").equals(""))
                            {
                                // Each field below is optional and is copied only when present.
                                JSONObject video = object.getJSONObject("video");
                                Item.Video tmpVideo = new Item.Video();

                                // Prepare Params
                                if (video.has("contenttype")) tmpVideo.paramsObject.put("contenttype", video.getString("contenttype"));
                                if (video.has("catid")) tmpVideo.paramsObject.put("catid", video.getString("catid"));
                                if (video.has("duration")) tmpVideo.paramsObject.put("duration", video.getString("duration"));
                                // The id goes into both maps, as id in the string map and as
                                // videoid in params.
                                if (video.has("id"))
                                {
                                    tmpVideo.videoObjectsString.put("id", video.getString("id"));
                                    tmpVideo.paramsObject.put("videoid", video.getString("id"));
                                }
                                if (video.has("info")) tmpVideo.paramsObject.put("info", video.getString("info"));
                                if (video.has("listid")) tmpVideo.paramsObject.put("listid", video.getString("listid"));
                                // poster goes to the string map, like the url from streaming
                                // below.
                                if (video.has("poster")) tmpVideo.videoObjectsString.put("poster", video.getString("poster"));
                                // The stream url is nested under streaming.url.
                                if (video.has("streaming"))
                                {
                                    JSONObject streaming = video.getJSONObject("streaming");
                                    if (streaming.has("url")) tmpVideo.videoObjectsString.put("url", streaming.getString("url"));
                                }
                                if (video.has("trafficoutsource")) tmpVideo.paramsObject.put("trafficoutsource", video.getString("trafficoutsource"));
                                if (video.has("trafficsource")) tmpVideo.paramsObject.put("trafficsource", video.getString("trafficsource"));
                                if (video.has("userid")) tmpVideo.paramsObject.put("userid", video.getString("userid"));
                                if (video.has("virgulid")) tmpVideo.paramsObject.put("virgulid", video.getString("virgulid"));
                                if (video.has("wVID")) tmpVideo.paramsObject.put("wVID", video.getString("wVID"));

                                // Both setVideo overloads are called: first the flag, then the
                                // video object.
                                tmp.setVideo(true);
                                tmp.setVideo(tmpVideo);
                            }
                        }

                        // The author's badge follows the same null-image rule as the comment badge
                        // above.
                        if (object.has("user"))
                        {
                            if (object.getJSONObject("user").has("badge"))
                            {
                                if (object.getJSONObject("user").getJSONObject("badge").has("image"))
                                {
                                    if (!object.getJSONObject("user").getJSONObject("badge").getString("image").equals("null"))
                                    {
                                        // The condition and the values both use the user's
                                        // badge.
                                        JSONObject badgeObj = object.getJSONObject("user").getJSONObject("badge");
                                        Badge badge = new Badge(badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image"));
                                        tmp.setBadge(badge);
                                    }
                                }
                            }
                        }

                        // Both dimensions must be ints.
                        if (object.has("dimensions"))
                        {
                            tmp.setHeight(object.getJSONObject("dimensions").getInt("height"));
                            tmp.setWidth(object.getJSONObject("dimensions").getInt("width"));
                            // The width is cast to double before dividing. For example, 1920 by
                            // 1080 gives about 1.78.
                            tmp.setRatio((double) tmp.getWidth() / tmp.getHeight());
                        }

                        // total_comments is required only when a first comment was parsed.
                        if (tmpComment != null)
                        {
                            tmp.setTotalComments(object.getString("total_comments"));
                        }

                        // Pinned posts are recognised only on the first page.
                        if (offsetTs.equals(""))
                        {
                            // Any pinned value marks the post as pinned and is stored as text.
                            if (object.has("pinned"))
                            {
                                tmp.setPinned(true);

                                tmp.setPinnedString(object.getString("pinned"));

                                // An ad pin requires a sponsored object with redirection, click
                                // and view. A partner pin marks the post as not sponsored. Other
                                // values only set the pinned flag.
                                if (object.getString("pinned").equals("ad"))
                                {
                                    // These three sponsored fields are all required for an ad pin.
                                    tmp.setRedirection(object.getJSONObject("sponsored").getString("redirection"));
                                    tmp.setClick(object.getJSONObject("sponsored").getString("click"));
                                    tmp.setView(object.getJSONObject("sponsored").getString("view"));

                                    tmp.setSponsored(true);
                                }
                                else if (object.getString("pinned").equals("partner"))
                                {
                                    tmp.setSponsored(false);
                                }
                            }
                        }

                        // Presence alone marks the post. The key's value is not read.
                        if (object.has("liked_by_channel_owner"))
                        {
                            tmp.setLikedByPartner(true);
                        }

                        // Only the last post's sentAtTs is kept. With three posts, lastTs becomes
                        // the third post's value.
                        lastTs = (i + 1 == array.length()) ? object.getString("sentAtTs") : lastTs;

                        objects.add(tmp);
                    }

                    // share is read without a presence check here. Each share key k is stored as
                    // settings.wall.share.k, the same keys fetchChannelDetails writes.
                    JSONObject share = result.getJSONObject("share");
                    Iterator<String> stringIterator = share.keys();
                    while (stringIterator.hasNext())
                    {
                        String key = stringIterator.next();
                        localStorage.save("settings.wall.share." + key, share.getString(key));
                        localStorage.save("settings.wall.share." + key, share.getString(key));
                    }

                    // offline is passed through untouched. It does not affect the request or the
                    // parse.
                    if (listener != null)
                    {
                        listener.onWallFetched(objects, lastTs, offline);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                    {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                        {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches Wall of User
     *
     * @param offsetTs   Last sentAtTs returned in previous responses
     * @param userId     User Id
     * @param comments   Parse first comments of posts
     * @param offline    Flag passed on to the listener
     */
    public void fetchChannelWallUser(String userId, String offsetTs, final boolean comments, final boolean offline)
    {
        // Fetches one user's wall posts for this channel. It follows fetchChannelWall, except that
        // posts and share are optional and pinned posts are not handled.
        final Request request;

        // An empty offset requests the user's first page.
        if (offsetTs.equals(""))
        {
            // context.getString reads the same channel_id resource as getResources().getString.
            request = new Request.Builder().url(Endpoints.getChannelWallUserInitial(
                userId, context.getString(R.string.channel_id), "android",
                utils.getWallVideoStreamType(),
                utils.getNetworkType(),
                context.getResources().getString(R.string.language),
                context.getResources().getString(R.string.api_version)
            )).build();
        }
        else
        {
            request = new Request.Builder().url(Endpoints.getChannelWallUser(
                userId, context.getString(R.string.channel_id),
                offsetTs, "android",
                utils.getWallVideoStreamType(),
                utils.getNetworkType(),
                context.getResources().getString(R.string.language),
                context.getResources().getString(R.string.api_version)
            )).build();
        }

        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException exception)
            {
                if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    {
                        ACRA.getErrorReporter().handleException(exception);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A new list per reply. It stays empty when the reply has no posts.
                ArrayList<Object> objects = new ArrayList<>();
                String cacheStr = response.body().string();
                response.body().close();

                try
                {
                    // No status check is made. A non-JSON body ends in the catch.
                    JSONObject result = new JSONObject(cacheStr);
                    String lastTs = "";

                    // A reply without posts still reaches the listener, with an empty list and an
                    // empty lastTs.
                    if (result.has("posts"))
                    {
                        JSONArray array = result.getJSONArray("posts");

                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            Comment.Normal tmpComment = null;

                            if (comments)
                            {
                                if (object.has("first_comment"))
                                {
                                    JSONObject comment = object.getJSONObject("first_comment");
                                    JSONObject commentUser = comment.getJSONObject("user");
                                    tmpComment = new Comment.Normal(
                                        "", "", comment.getString("comment"),
                                        commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"),
                                        comment.getString("sentAt"), comment.getString("sentAtTs"), null
                                    );

                                    if (commentUser.has("badge"))
                                    {
                                        if (commentUser.getJSONObject("badge").has("image"))
                                        {
                                            if (!commentUser.getJSONObject("badge").getString("image").equals("null"))
                                            {
                                                JSONObject badgeObj = commentUser.getJSONObject("badge");
                                                Badge badge = new Badge(
                                                    badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image")
                                                );

                                                tmpComment.setBadge(badge);
                                            }
                                        }
                                    }
                                }
                            }

                            String wallUser = "", wallAvatar = "", wallUsername = "";
                            if (object.has("user"))
                            {
                                wallUser = object.getJSONObject("user").getString("id");
                                wallAvatar = object.getJSONObject("user").getString("avatar");
                                wallUsername = object.getJSONObject("user").getString("name");
                            }

                            // The same seven post fields are required here as on the channel wall.
                            Wall.Normal tmp = new Wall.Normal(
                                object.getString("id"),
                                wallUser,
                                wallAvatar,
                                wallUsername,
                                object.getString("sentAt"),
                                object.getString("text"),
                                object.getString("likes"),
                                object.getString("image"),
                                object.getString("type"),
                                object.getString("hates"),
                                tmpComment,
                                null
                            );

                            // The video rules match fetchChannelWall: the id must not be the empty
                            // string, and every other field is optional.
                            if (object.has("video"))
                            {
                                if (!object.getJSONObject("video").get("id").equals(""))
                                {
                                    JSONObject video = object.getJSONObject("video");
                                    Item.Video tmpVideo = new Item.Video();

                                    // Prepare Params
                                    if (video.has("contenttype")) tmpVideo.paramsObject.put("contenttype", video.getString("contenttype"));
                                    if (video.has("catid")) tmpVideo.paramsObject.put("catid", video.getString("catid"));
                                    if (video.has("duration")) tmpVideo.paramsObject.put("duration", video.getString("duration"));
                                    if (video.has("id"))
                                    {
                                        tmpVideo.videoObjectsString.put("id", video.getString("id"));
                                        tmpVideo.paramsObject.put("videoid", video.getString("id"));
                                    }
                                    if (video.has("info")) tmpVideo.paramsObject.put("info", video.getString("info"));
                                    if (video.has("listid")) tmpVideo.paramsObject.put("listid", video.getString("listid"));
                                    if (video.has("poster")) tmpVideo.videoObjectsString.put("poster", video.getString("poster"));
                                    if (video.has("streaming"))
                                    {
                                        JSONObject streaming = video.getJSONObject("streaming");
                                        if (streaming.has("url")) tmpVideo.videoObjectsString.put("url", streaming.getString("url"));
                                    }
                                    if (video.has("trafficoutsource")) tmpVideo.paramsObject.put("trafficoutsource", video.getString("trafficoutsource"));
                                    if (video.has("trafficsource")) tmpVideo.paramsObject.put("trafficsource", video.getString("trafficsource"));
                                    if (video.has("userid")) tmpVideo.paramsObject.put("userid", video.getString("userid"));
                                    if (video.has("virgulid")) tmpVideo.paramsObject.put("virgulid", video.getString("virgulid"));
                                    if (video.has("wVID")) tmpVideo.paramsObject.put("wVID", video.getString("wVID"));

                                    tmp.setVideo(true);
                                    tmp.setVideo(tmpVideo);
                                }
                            }

                            if (object.has("user"))
                            {
                                if (object.getJSONObject("user").has("badge"))
                                {
                                    if (object.getJSONObject("user").getJSONObject("badge").has("image"))
                                    {
                                        // The condition and the values both use the user's
                                        // badge.
                                        if (!object.getJSONObject("user").getJSONObject("badge").getString("image").equals("null"))
                                        {
                                            JSONObject badgeObj = object.getJSONObject("user").getJSONObject("badge");
                                            Badge badge = new Badge(badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image"));
                                            tmp.setBadge(badge);
                                        }
                                    }
                                }
                            }

                            if (object.has("dimensions"))
                            {
                                tmp.setHeight(object.getJSONObject("dimensions").getInt("height"));
                                tmp.setWidth(object.getJSONObject("dimensions").getInt("width"));
                                tmp.setRatio((double) tmp.getWidth() / tmp.getHeight());
                            }

                            if (tmpComment != null)
                            {
                                tmp.setTotalComments(object.getString("total_comments"));
                            }

                            // Presence of this key alone marks the post, as on the channel wall.
                            if (object.has("liked_by_channel_owner"))
                            {
                                tmp.setLikedByPartner(true);
                            }

                            // lastTs takes the last post's sentAtTs, for the next call's offsetTs.
                            lastTs = (i + 1 == array.length()) ? object.getString("sentAtTs") : lastTs;

                            objects.add(tmp);
                        }
                    }

                    // Unlike fetchChannelWall, share is optional. A reply without it leaves the
                    // stored share keys as they were.
                    if (result.has("share"))
                    {
                        JSONObject share = result.getJSONObject("share");
                        Iterator<String> stringIterator = share.keys();
                        while (stringIterator.hasNext())
                        {
                            String key = stringIterator.next();
                            localStorage.save("settings.wall.share." + key, share.getString(key));
                            localStorage.save("settings.wall.share." + key, share.getString(key));
                        }
                    }

                    // The listener is called whether or not posts were present.
                    if (listener != null)
                    {
                        listener.onWallFetched(objects, lastTs, offline);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                    {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                        {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches Comments of Post in Wall
     *
     * @param postId    Id of the post
     * @param offsetTs  Last sentAtTs returned in previous responses
     */
    public void fetchChannelWallComments(String postId, String offsetTs)
    {
        // Fetches one page of comments on a wall post. An empty offset selects the first page, and
        // later pages pass the lastTs from the previous reply.
        final Request request;

        // The offset is sent only when not empty.
        if (offsetTs.equals(""))
        {
            request = new Request.Builder().url(Endpoints.getChannelWallPostCommentsInitial(
                postId,
                context.getResources().getString(R.string.language),
                context.getResources().getString(R.string.api_version)
            )).build();
        }
        else
        {
            request = new Request.Builder().url(Endpoints.getChannelWallPostComments(
                postId,
                offsetTs,
                context.getResources().getString(R.string.language),
                context.getResources().getString(R.string.api_version)
            )).build();
        }

        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException exception)
            {
                if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    {
                        ACRA.getErrorReporter().handleException(exception);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                ArrayList<Object> objects = new ArrayList<>();
                String cacheStr = response.body().string();
                response.body().close();

                try
                {
                    // The reply must be an object with a comments array, or the catch runs and the
                    // listener is not called.
                    JSONObject result = new JSONObject(cacheStr);
                    // comments is read without a presence check.
                    JSONArray array = result.getJSONArray("comments");

                    String lastTs = "";

                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        // Comments from this endpoint carry their own id and post, unlike the
                        // first comments built by the wall methods.
                        Comment.Normal tmp = new Comment.Normal(
                            object.getString("id"), object.getString("post"), object.getString("comment"),
                            object.getJSONObject("user").getString("id"),
                            object.getJSONObject("user").getString("name"),
                            object.getJSONObject("user").getString("avatar"),
                            object.getString("sentAt"), object.getString("sentAtTs"), null
                        );

                        // likes and hates are required and kept as text.
                        tmp.setLikes(object.getString("likes"));
                        tmp.setHates(object.getString("hates"));

                        if (object.getJSONObject("user").has("badge"))
                        {
                            if (object.getJSONObject("user").getJSONObject("badge").has("image"))
                            {
                                if (!object.getJSONObject("user").getJSONObject("badge").getString("image").equals("null"))
                                {
                                    // The presence check and the values both use its user's
                                    // badge.
                                    JSONObject badgeObj = object.getJSONObject("user").getJSONObject("badge");
                                    Badge badge = new Badge(badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image"));
                                    tmp.setBadge(badge);
                                }
                            }
                        }

                        // A mention supplies the mentioned user's id and name. Both are required
                        // when mention is present.
                        if (object.has("mention"))
                        {
                            JSONObject mention = object.getJSONObject("mention");
                            tmp.mentionedUserId = mention.getString("id");
                            tmp.mentionedUsername = mention.getString("name");
                        }
                        else
                        {
                            // Set explicitly to null, so a comment without a mention never keeps a
                            // value from the constructor.
                            tmp.mentionedUsername = null;
                            tmp.mentionedUserId = null;
                        }

                        // Only the last comment's sentAtTs is kept. An empty page gives an empty
                        // lastTs.
                        lastTs = (i + 1 == array.length()) ? object.getString("sentAtTs") : lastTs;
                        objects.add(tmp);
                    }

                    // Items keep the reply's order.
                    if (listener != null)
                    {
                        listener.onWallPostCommentsFetched(objects, lastTs);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                    {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                        {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }



    /**
     * Fetches comments of the feed post and notifies the listener.
     */
    public void fetchChannelFeedComments (String postId, String latestTimeStap) {
        // Fetches one page of comments on a feed post. It works like fetchChannelWallComments but
        // uses the feed endpoints and notifies onFeedPostCommentsFetched.
        Request request;
        // An empty timestamp requests the first page. Any other value is sent as the offset.
        if (latestTimeStap.equals("")) {
            request = new Request.Builder()
                    .url(Endpoints.getChannelFeedCommentsInitial(postId, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        } else {
            request = new Request.Builder()
                    .url(Endpoints.getChannelFeedComments(postId, latestTimeStap, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }

        // Failures report only through the crash-report gate.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<Object> mList = new ArrayList<>();

                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    // The reply must be an object with a comments array.
                    JSONObject jsonObj = new JSONObject(jsonRaw);
                    JSONArray arr = jsonObj.getJSONArray("comments");

                    String newTimeStamp = "";

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);

                        // Each entry needs id, post, comment, sentAt, sentAtTs, likes, hates and a
                        // user with id, name and avatar.
                        Comment.Normal item;
                        // The last constructor argument is null for every entry. Badges and
                        // mentions are set afterwards.
                        item = new Comment.Normal(entry.getString("id"),
                                entry.getString("post"),
                                entry.getString("comment"),
                                entry.getJSONObject("user").getString("id"),
                                entry.getJSONObject("user").getString("name"),
                                entry.getJSONObject("user").getString("avatar"),
                                entry.getString("sentAt"),
                                entry.getString("sentAtTs"),
                                null);

                        item.setLikes(entry.getString("likes"));
                        item.setHates(entry.getString("hates"));

                        // A badge is attached only when image exists and is not the text null.
                        if (entry.getJSONObject("user").has("badge")) {
                            if (entry.getJSONObject("user").getJSONObject("badge").has("image") && !entry.getJSONObject("user").getJSONObject("badge").getString("image").equals("null")) {
                                JSONObject badgeJSON = entry.getJSONObject("user").getJSONObject("badge");
                                item.setBadge(new Badge(badgeJSON.getString("item"),
                                        badgeJSON.getString("expires"), badgeJSON.getString("image")));
                            }
                        }

                        // Without a mention, both mention fields are cleared to null.
                        if (entry.has("mention")) {
                            JSONObject mentionJson = entry.getJSONObject("mention");
                            item.mentionedUserId = mentionJson.getString("id");
                            item.mentionedUsername = mentionJson.getString("name");
                        } else {
                            item.mentionedUsername = null;
                            item.mentionedUserId = null;
                        }

                        // The timestamp comes from the last entry, so one page of 20 comments
                        // gives the 20th entry's sentAtTs.
                        if ((i+1) == arr.length()) {
                            newTimeStamp = entry.getString("sentAtTs");
                        }

                        mList.add(item);
                    }

                    // The listener gets the comments and the next page's timestamp. The timestamp
                    // is empty for an empty page.
                    if (listener != null) {
                        listener.onFeedPostCommentsFetched(mList, newTimeStamp);
                    }
                    
                } catch (JSONException e) {
                    // Something went wrong
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches list of calendar items and notifies the listener.
     */
    public void fetchEventTimelineItems(int page) {
        // Fetches one page of calendar events and passes them to onCalendarEventsFetched. page is
        // the last endpoint argument, after the API version.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelCalendarEvents(context.getString(R.string.channel_id), context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version), page)).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A new list per reply. It holds only EventTimelineItems.
                ArrayList<Object> mList = new ArrayList<>();

                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    // The reply must be a top-level array.
                    JSONArray arr = new JSONArray(jsonRaw);

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);
                        // All nine event fields are required and passed as text. One missing field
                        // drops the whole page.
                        mList.add(new EventTimelineItem(entry.getString("id"), entry.getString("name"),
                                entry.getString("description"), entry.getString("icon"),
                                entry.getString("iconURL"), entry.getString("start"), entry.getString("finish"),
                                entry.getString("likes"), entry.getString("startStr")));
                    }

                    // An empty array still notifies the listener, with an empty list.
                    if (listener != null) {
                        listener.onCalendarEventsFetched(mList);
                    }

                } catch (JSONException e) {
                    // A parse failure is neither printed nor sent to the listener. It only goes
                    // through the crash-report gate.
                    if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches leaderboard list from network and notifies the listener.
     */
    public void fetchLeaderboardTimeline(final String period, int page, String userId) {
        // Fetches one page of the leaderboard for a period. It passes the ranked users to the
        // listener and stores the signed-in user's own standing for that period.
        Request request = new Request.Builder()
                .url(Endpoints.getLeaderboard(context.getString(R.string.channel_id), userId, period, page, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    // The list is built before error is checked, so it exists even for replies
                    // that are later rejected.
                    ArrayList<LeaderboardUser> mList = new ArrayList<>();

                    JSONObject jsonObj = new JSONObject(jsonRaw);

                    // leaderboard is required even when the reply reports an error.
                    JSONArray leaderboardArray = jsonObj.getJSONArray("leaderboard");
                    if (leaderboardArray.length() > 0) {
                        for (int i = 0; i < leaderboardArray.length(); i++) {
                            JSONObject entry = leaderboardArray.getJSONObject(i);
                            // Each entry needs id, avatar, name and points, all kept as text.
                            LeaderboardUser item = new LeaderboardUser();
                            item.setUserId(entry.getString("id"));
                            item.setAvatar(entry.getString("avatar"));
                            item.setName(entry.getString("name"));
                            item.setPoint(entry.getString("points"));
                            // The position is the 1-based index within this reply. It is not read
                            // from the server, so a later page's first entry is also 1.
                            item.setPosition(i+1);

                            // A badge is attached only when image exists and is not the text null.
                            if (entry.has("badge")) {
                                if (entry.getJSONObject("badge").has("image") && !entry.getJSONObject("badge").getString("image").equals("null")) {
                                    JSONObject badgeJSON = entry.getJSONObject("badge");
                                    Badge badge = new Badge(badgeJSON.getString("item"),
                                            badgeJSON.getString("expires"),
                                            badgeJSON.getString("image"));
                                    item.setBadge(badge);
                                }
                            }

                            mList.add(item);
                        }
                    }

                    // Only a reply whose error reads false updates storage and notifies the
                    // listener. Any other value discards the parsed list.
                    if (jsonObj.getString("error").equals("false")) {
                        // user is optional. Without it, the stored standing is not changed.
                        if (jsonObj.has("user")) {
                            JSONObject userObj = jsonObj.getJSONObject("user");
                            // Only the points, position, avatar and name keys are stored, and all
                            // other user keys are ignored. getInt throws if points is not numeric,
                            // and that skips the listener call.
                            Iterator<String> keys = userObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                switch (key) {
                                    case "points":
                                        // The period is part of the key. For example, period week
                                        // writes user_points_week, the same key fetchAppUser fills
                                        // from points.week.
                                        localStorage.save("user_points_" + period, userObj.getInt(key));
                                        break;
                                    case "position":
                                        // The position is stored as text, keyed by period like the
                                        // points.
                                        localStorage.save("leaderboard_position_" + period, userObj.getString(key));
                                        break;
                                    case "avatar":
                                        localStorage.save("belroto_user_avatar", userObj.getString(key));
                                        break;
                                    case "name":
                                        localStorage.save("belroto_user_name", userObj.getString(key));
                                        break;
                                }
                            }
                        }

                        // The listener is called even when the leaderboard array was empty.
                        if (listener != null) {
                            listener.onTimelineFetched(mList);
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure is printed and goes through the crash-report gate. The
                    // listener is not told.
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the wall post and notifies the listener of its video status.
     */
    public void fetchChannelWallVideoStatus(String  postId) {
        // Loads one wall post with the same endpoint as fetchChannelSingleWallPost, but forwards
        // only its status and sentAt.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelWallPost(postId, utils.getWallVideoStreamType(), utils.getNetworkType(), "android", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                e.printStackTrace();
                if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url","").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    // No status check is made. A non-JSON body ends in the catch.
                    JSONObject jsonObj = new JSONObject(jsonRaw);

                    // status and sentAt are both required. Other fields of the post are ignored.
                    if (listener != null) {
                        listener.onVideoStatusChanged(jsonObj.getString("status"), jsonObj.getString("sentAt"));
                    }

                } catch (JSONException e) {
                    // Something went wrong
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches channel's items that are for sale at the store.
     */
    public void fetchChannelItems () {
        // Fetches the channel's store items and passes them to onChannelItemsFetched as
        // ChannelItems objects.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelItems(context.getResources().getString(R.string.channel_id), context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply closes the body and throws, so the listener is not called.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonRaw = response.body().string();
                response.body().close();

                // A new list per reply, typed to ChannelItems.
                ArrayList<ChannelItems> mList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(jsonRaw);
                    // The items array sits inside an object, under the items key.
                    JSONArray itemsArr = jsonObject.getJSONArray("items");

                    for (int i = 0; i < itemsArr.length(); i++) {
                        JSONObject item = itemsArr.getJSONObject(i);
                        // cost, currency, image, id, name and status are all required and passed
                        // as text.
                        ChannelItems mItem = new ChannelItems(item.getString("cost"),
                                item.getString("currency"), item.getString("image"),
                                item.getString("id"), item.getString("name"),
                                item.getString("status"));

                        mList.add(mItem);
                    }

                    // An empty items array still notifies the listener.
                    if (listener != null) {
                        listener.onChannelItemsFetched(mList);
                    }

                } catch (Exception e) {
                    // The catch takes any Exception and only reports it through the crash-report
                    // gate.
                    if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches single wall post and notifies the listener.
     */
    public void fetchChannelSingleWallPost(String  postId, final boolean fetchComment) {
        // Fetches one wall post and builds a Wall.Normal with the same rules as the wall list
        // methods. Pinned data is read on every call here, because there is no page offset.
        Request request = new Request.Builder()
                .url(Endpoints.getChannelWallPost(postId, utils.getWallVideoStreamType(), utils.getNetworkType(), "android", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    JSONObject jsonObj = new JSONObject(jsonRaw);

                    // Stays null unless fetchComment is set and the post carries first_comment.
                    Comment.Normal firstComment = null;
                    // If it flagged as fetch comment, fetch first comment
                    if (fetchComment) {
                        // The first comment gets empty id and post values, like the first comments
                        // in the wall lists.
                        if (jsonObj.has("first_comment")) {
                            JSONObject firstCommentObj = jsonObj.getJSONObject("first_comment");
                            JSONObject userObj = firstCommentObj.getJSONObject("user");
                            firstComment = new Comment.Normal("", "", firstCommentObj.getString("comment"),
                                    userObj.getString("id"), userObj.getString("name"), userObj.getString("avatar"),
                                    firstCommentObj.getString("sentAt"), firstCommentObj.getString("sentAtTs"), null);

                            if (userObj.has("badge")) {
                                if (userObj.getJSONObject("badge").has("image") && !userObj.getJSONObject("badge").getString("image").equals("null")) {
                                    JSONObject badgeJSON = userObj.getJSONObject("badge");
                                    firstComment.setBadge(new Badge(badgeJSON.getString("item"),
                                            badgeJSON.getString("expires"), badgeJSON.getString("image")));
                                }
                            }
                        }
                    }

                    // These defaults stay empty when the post has no user.
                    String authorId = "";
                    String authorAvatar = "";
                    String authorName = "";

                    /* Author fields stay empty when the post has no user */
                    if (jsonObj.has("user")) {
                        authorId = jsonObj.getJSONObject("user").getString("id");
                        authorAvatar = jsonObj.getJSONObject("user").getString("avatar");
                        authorName = jsonObj.getJSONObject("user").getString("name");
                    }

                    // id, sentAt, text, likes, image, type and hates are required.
                    Wall.Normal wall = new Wall.Normal(jsonObj.getString("id"),
                            authorId,
                            authorAvatar,
                            authorName,
                            jsonObj.getString("sentAt"), jsonObj.getString("text"),
                            jsonObj.getString("likes"), jsonObj.getString("image"),
                            jsonObj.getString("type"), jsonObj.getString("hates"),
                            firstComment, null);

                    /* Only a video with a non-empty id is attached */
                    if (jsonObj.has("video") && !jsonObj.getJSONObject("video").get("id").equals("")) {
                        // Each video field below is optional and copied only when present.
                        JSONObject videoObj = jsonObj.getJSONObject("video");
                        Item.Video video = new Item.Video();
                        if (videoObj.has("contenttype")) {
                            video.paramsObject.put("contenttype", videoObj.getString("contenttype"));
                        }
                        if (videoObj.has("catid")) {
                            video.paramsObject.put("catid", videoObj.getString("catid"));
                        }
                        if (videoObj.has("duration")) {
                            video.paramsObject.put("duration", videoObj.getString("duration"));
                        }
                        // The id is stored both as id and as videoid, as in the wall lists.
                        if (videoObj.has("id")) {
                            video.videoObjectsString.put("id", videoObj.getString("id"));
                            video.paramsObject.put("videoid", videoObj.getString("id"));
                        }
                        if (videoObj.has("info")) {
                            video.paramsObject.put("info", videoObj.getString("info"));
                        }
                        if (videoObj.has("listid")) {
                            video.paramsObject.put("listid", videoObj.getString("listid"));
                        }
                        if (videoObj.has("poster")) {
                            video.videoObjectsString.put("poster", videoObj.getString("poster"));
                        }
                        // The stream url sits under streaming.url.
                        if (videoObj.has("streaming")) {
                            JSONObject streamingObj = videoObj.getJSONObject("streaming");
                            if (streamingObj.has("url")) {
                                video.videoObjectsString.put("url", streamingObj.getString("url"));
                            }
                        }
                        if (videoObj.has("trafficoutsource")) {
                            video.paramsObject.put("trafficoutsource", videoObj.getString("trafficoutsource"));
                        }
                        if (videoObj.has("trafficsource")) {
                            video.paramsObject.put("trafficsource", videoObj.getString("trafficsource"));
                        }
                        if (videoObj.has("userid")) {
                            video.paramsObject.put("userid", videoObj.getString("userid"));
                        }
                        if (videoObj.has("virgulid")) {
                            video.paramsObject.put("virgulid", videoObj.getString("virgulid"));
                        }
                        if (videoObj.has("wVID")) {
                            video.paramsObject.put("wVID", videoObj.getString("wVID"));
                        }
                        // The flag is set before the video object, as in the list methods.
                        wall.setVideo(true);
                        wall.setVideo(video);
                    }

                    // The author's badge follows the same null-image rule.
                    if (jsonObj.has("user")) {
                        if (jsonObj.getJSONObject("user").has("badge")) {
                            if (jsonObj.getJSONObject("user").getJSONObject("badge").has("image") && !jsonObj.getJSONObject("user").getJSONObject("badge").getString("image").equals("null")) {
                                JSONObject badgeJSON = jsonObj.getJSONObject("user").getJSONObject("badge");
                                wall.setBadge(new Badge(badgeJSON.getString("item"),
                                        badgeJSON.getString("expires"),
                                        badgeJSON.getString("image")));
                            }
                        }
                    }

                    // Both dimensions must be ints.
                    if (jsonObj.has("dimensions")) {
                        wall.setHeight(jsonObj.getJSONObject("dimensions").getInt("height"));
                        wall.setWidth(jsonObj.getJSONObject("dimensions").getInt("width"));
                        // Both values are cast to double. For example, 720 by 1280 gives 0.5625.
                        wall.setRatio((double) wall.getWidth() / (double) wall.getHeight());
                    }

                    // total_comments is required only when a first comment was built.
                    if (firstComment != null) {
                        wall.setTotalComments(jsonObj.getString("total_comments"));
                    }

                    // An ad pin needs sponsored with redirection, click and view. A partner pin
                    // marks the post as not sponsored.
                    if (jsonObj.has("pinned")) {
                        wall.setPinned(true);
                        wall.setPinnedString(jsonObj.getString("pinned"));
                        // Only ad and partner set the sponsored flag. Other pin values leave it
                        // unchanged.
                        if (jsonObj.getString("pinned").equals("ad")) {
                            wall.setRedirection(jsonObj.getJSONObject("sponsored").getString("redirection"));
                            wall.setClick(jsonObj.getJSONObject("sponsored").getString("click"));
                            wall.setView(jsonObj.getJSONObject("sponsored").getString("view"));
                            wall.setSponsored(true);
                        } else if (jsonObj.getString("pinned").equals("partner")) {
                            wall.setSponsored(false);
                        }
                    }

                    // Presence alone marks the post, whatever the value.
                    if (jsonObj.has("liked_by_channel_owner")) {
                        wall.setLikedByPartner(true);
                    }

                    // The listener gets the finished post. A parse failure only prints and
                    // reports.
                    if (listener != null) {
                        listener.onSingleWallPostFetched(wall);
                    }

                } catch (JSONException e) {
                    // Something went wrong
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url","").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });
    }



    /**
     * Refreshes the signed-in user's profile in LocalStorage: avatar, name, balance, badge, ban
     * flags and point totals. It notifies no listener.
     */
    public void fetchAppUser(String userId) {

        // The same endpoint as fetchUser. The two differ only in what they do with the reply.
        Request request = new Request.Builder()
                .url(Endpoints.getUser(context.getResources().getString(R.string.channel_id),
                        userId,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx reply closes the body and throws, so storage is not touched.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                // Reached only for 2xx replies.
                String responseBody = response.body().string();
                response.body().close();

                try {
                    // avatar, name and balance are required, and each is stored as text.
                    JSONObject jsonObject = new JSONObject(responseBody);

                    localStorage.save("belroto_user_avatar", jsonObject.getString("avatar"));
                    localStorage.save("belroto_user_name", jsonObject.getString("name"));
                    localStorage.save("belroto_user_balance", jsonObject.getString("balance"));
                    // The stored facebook id is replaced only when it is empty or the text 1. Any
                    // other stored value is kept.
                    if (localStorage.getString("facebook_id", "").equals("") || localStorage.getString("facebook_id", "").equals("1")) {
                        localStorage.save("facebook_id", jsonObject.getString("facebookId"));
                    }

                    // The badge image is stored only when image exists and is not the text null.
                    // Otherwise the stored badge is removed.
                    if (jsonObject.has("badge") && jsonObject.getJSONObject("badge").has("image") && !jsonObject.getJSONObject("badge").getString("image").equals("null")) {
                        JSONObject badge = jsonObject.getJSONObject("badge");
                        localStorage.save("belroto_user_badge", badge.getString("image"));
                    } else {
                        // Removal clears a badge stored from an earlier reply.
                        localStorage.remove("belroto_user_badge");
                    }

                    //Banned checker
                    JSONObject bannedConfig = jsonObject.getJSONObject("banned");
                    // One storage key per banned entry, e.g. key "chat" with value "1" is saved as
                    // "belroto_chat_banned_status" = "1". A missing "banned" object throws and
                    // skips the points below.
                    Iterator<String> iterator = bannedConfig.keys();

                    // Every ban entry is copied as text. Entries absent from this reply keep their
                    // earlier stored values.
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = bannedConfig.getString(key);
                        localStorage.save("belroto_" + key + "_banned_status", value);
                    }

                    // Each period total is optional and must be an int when present.
                    if (jsonObject.has("points")) {
                        if (jsonObject.getJSONObject("points").has("all")) {
                            // These keys match the ones fetchLeaderboardTimeline writes with its
                            // period suffix.
                            localStorage.save("user_points_all", jsonObject.getJSONObject("points").getInt("all"));
                        }

                        if (jsonObject.getJSONObject("points").has("month")) {
                            localStorage.save("user_points_month", jsonObject.getJSONObject("points").getInt("month"));
                        }

                        if (jsonObject.getJSONObject("points").has("week")) {
                            localStorage.save("user_points_week", jsonObject.getJSONObject("points").getInt("week"));
                        }
                    }


                } catch (Exception e) {
                    // The broad catch covers JSON and other runtime errors. Storage keeps whatever
                    // was written before the failure.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });

    }

    /**
     * Fetches any user's profile and passes a Profile to the listener. Nothing is written to
     * storage.
     */
    public void fetchUser(String userId) {

        Request request = new Request.Builder()
                .url(Endpoints.getUser(context.getResources().getString(R.string.channel_id),
                        userId,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                String responseBody = response.body().string();
                response.body().close();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // avatar, name and balance are required.
                    String avatar = jsonObject.getString("avatar");
                    String name = jsonObject.getString("name");
                    // balance arrives as text and is parsed to an int. A non-numeric value throws
                    // NumberFormatException, which the broad catch takes, so the listener is not
                    // called.
                    int balance = Integer.parseInt(jsonObject.getString("balance"));
                    // Week points default to 0 when the reply lacks points or points.week.
                    int weekPoints = 0;

                    // Only the week total is read. The all and month totals are ignored here.
                    if (jsonObject.has("points") && jsonObject.getJSONObject("points").has("week")) {
                        weekPoints = jsonObject.getJSONObject("points").getInt("week");
                    }

                    // The listener receives a new Profile built from the four values.
                    if (listener != null) {
                        listener.onProfileFetched(new Profile(avatar, name, balance, weekPoints));
                    }
                } catch (Exception e) {
                    // Errors only go through the crash-report gate.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }
        });

    }

    /**
     * Fetches the channel's recommended apps for the android platform and passes them to
     * onCrossPromotionFetched.
     */
    public void fetchCrossPromotions() {
        Request request = new Request.Builder()
                .url(Endpoints.getChannelRecommendedApps(context.getResources().getString(R.string.channel_id),
                        "android",
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)))
                .build();

        // Network failures are ignored, without ACRA and without a listener call.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made. A non-array body only prints in the catch.
                String responseBody = response.body().string();
                response.body().close();

                ArrayList<CrossPromotion> crossPromotions = new ArrayList<>();

                try {
                    // The reply is a top-level array of apps.
                    JSONArray jsonArray = new JSONArray(responseBody);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // title, id, icon, android and a rating object with value and count are
                        // required, all as text.
                        crossPromotions.add(
                                new CrossPromotion(
                                        jsonObject.getString("title"),
                                        jsonObject.getString("id"),
                                        jsonObject.getString("icon"),
                                        jsonObject.getJSONObject("rating").getString("value"),
                                        jsonObject.getJSONObject("rating").getString("count"),
                                        jsonObject.getString("android")
                                )
                        );
                    }

                    // An empty array still notifies the listener.
                    if (listener != null) {
                        listener.onCrossPromotionFetched(crossPromotions);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed. It does not go to ACRA.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends twitter credentials to the sign-in endpoint with the channel and device id. On success
     * it stores the returned user fields and passes a LeaderboardUser to onUserSaved.
     */
    public void saveTwitterUserAuth(String accessToken, String accessSecret) {

        // Both the token and the secret are sent as form fields, with service set to twitter.
        FormBody requestBody = new FormBody.Builder()
                .add("channel", context.getResources().getString(R.string.channel_id))
                .add("device", utils.getAndroidSecureId())
                .add("platform", "android")
                .add("service", "twitter")
                .add("accessToken", accessToken)
                .add("accessSecret", accessSecret)
                .add("lang", context.getResources().getString(R.string.language))
                .add("v", context.getResources().getString(R.string.api_version)).build();

        // The same sign-in endpoint serves all three services. The service field tells them apart.
        final Request request = new Request.Builder()
                .url(Endpoints.saveUserAuth())
                .post(requestBody)
                .build();

        // Failures report only through the crash-report gate. onUserSaved is not called.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No status check is made. A non-JSON body ends in the catch.
                String responseBody = response.body().string();
                response.body().close();

                try {
                    // Unlike the google and facebook variants, this LeaderboardUser only ever
                    // receives a badge. The id and access token are stored but not set on it.
                    LeaderboardUser leaderboardUser = new LeaderboardUser();

                    JSONObject jsonObject = new JSONObject(responseBody);

                    // Here error is checked before user is read. A reply whose error is not false
                    // is dropped without reading user.
                    if (jsonObject.getString("error").equals("false")) {

                        // Each user key is handled as the iterator returns it. Keys without a case
                        // are ignored.
                        Iterator<String> iterator = jsonObject.getJSONObject("user").keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            // Each case stores one field. The stored id and access token are read
                            // back later by the save, like, hate and delete requests.
                            switch (key) {
                                case "id":
                                    localStorage.save("belroto_user_id", jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "accessToken":
                                    localStorage.save("belroto_user_accessToken", jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "name":
                                    localStorage.save("belroto_user_name", jsonObject.getJSONObject("user").getString("name"));
                                    break;
                                case "avatar":
                                    localStorage.save("belroto_user_avatar", jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "balance":
                                    localStorage.save("belroto_user_balance", jsonObject.getJSONObject("user").getString("balance"));
                                    break;
                                // The badge needs item, expires and image. Its image is also
                                // stored by itself.
                                case "badge":
                                    JSONObject badge = jsonObject.getJSONObject("user").getJSONObject("badge");

                                    leaderboardUser.setBadge(new Badge(
                                            badge.getString("item"),
                                            badge.getString("expires"),
                                            badge.getString("image")
                                    ));

                                    localStorage.save("belroto_user_badge", badge.getString("image"));
                                    break;
                                // The facebook id is only filled in when the stored one is empty
                                // or the text 1.
                                case "facebookId":
                                    if (localStorage.getString("facebook_id", "").equals("") || localStorage.getString("facebook_id", "").equals("1")) {
                                        localStorage.save("facebook_id", jsonObject.getJSONObject("user").getString("facebookId"));
                                    }
                                    break;
                                // Each total is optional and must be an int when present.
                                case "points":
                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("all")) {
                                        localStorage.save("user_points_all", jsonObject.getJSONObject("user").getJSONObject("points").getInt("all"));
                                    }

                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("month")) {
                                        localStorage.save("user_points_month", jsonObject.getJSONObject("user").getJSONObject("points").getInt("month"));
                                    }

                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("week")) {
                                        localStorage.save("user_points_week", jsonObject.getJSONObject("user").getJSONObject("points").getInt("week"));
                                    }
                                    break;
                                // Ban entries are stored one key per entry, as in fetchAppUser.
                                case "banned":
                                    //Banned checker
                                    JSONObject bannedConfig = jsonObject.getJSONObject("user").getJSONObject("banned");
                                    Iterator<String> bannedIterator = bannedConfig.keys();

                                    while (bannedIterator.hasNext()) {
                                        String bannedKey = bannedIterator.next();
                                        String value = bannedConfig.getString(bannedKey);
                                        localStorage.save("belroto_" + bannedKey + "_banned_status", value);
                                    }
                                    break;
                            }
                        }

                        // Without a badge key, the stored badge is removed and the returned user's
                        // badge is set to null.
                        if (!jsonObject.getJSONObject("user").has("badge")) {
                            localStorage.remove("belroto_user_badge");
                            leaderboardUser.setBadge(null);
                        }

                        // Reached only for replies whose error reads false.
                        if (listener != null) {
                            listener.onUserSaved(leaderboardUser);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }

        });
    }

    /**
     * Sends a google access token to the sign-in endpoint and stores the returned user fields. The
     * returned LeaderboardUser also carries the id and access token.
     */
    public void saveGoogleUserAuth(String accessToken) {

        FormBody requestBody = new FormBody.Builder()
                .add("channel", context.getResources().getString(R.string.channel_id))
                .add("device", utils.getAndroidSecureId())
                .add("platform", "android")
                .add("service", "google")
                .add("accessToken", accessToken)
                .add("lang", context.getResources().getString(R.string.language))
                .add("v", context.getResources().getString(R.string.api_version)).build();

        final Request request = new Request.Builder()
                .url(Endpoints.saveUserAuth())
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseBody = response.body().string();
                response.body().close();

                // Created outside the try, but only passed to the listener on success.
                LeaderboardUser leaderboardUser = new LeaderboardUser();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // user is read before error is checked, so a reply without user goes to the
                    // catch whatever error says.
                    Iterator<String> iterator = jsonObject.getJSONObject("user").keys();

                    // Storage is written only when error reads false.
                    if (jsonObject.getString("error").equals("false")) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            switch (key) {
                                case "id":
                                    localStorage.save("belroto_user_id", jsonObject.getJSONObject("user").getString(key));
                                    // The id is both stored and set on the returned user.
                                    leaderboardUser.setUserId(jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "accessToken":
                                    localStorage.save("belroto_user_accessToken", jsonObject.getJSONObject("user").getString(key));
                                    // The access token is both stored and set on the returned
                                    // user.
                                    leaderboardUser.setAccessToken(jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "name":
                                    localStorage.save("belroto_user_name", jsonObject.getJSONObject("user").getString("name"));
                                    break;
                                case "avatar":
                                    localStorage.save("belroto_user_avatar", jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "balance":
                                    localStorage.save("belroto_user_balance", jsonObject.getJSONObject("user").getString("balance"));
                                    break;
                                case "badge":
                                    JSONObject badge = jsonObject.getJSONObject("user").getJSONObject("badge");

                                    leaderboardUser.setBadge(new Badge(
                                            badge.getString("item"),
                                            badge.getString("expires"),
                                            badge.getString("image")
                                    ));
                                    localStorage.save("belroto_user_badge", badge.getString("image"));
                                    break;
                                case "facebookId":
                                    if (localStorage.getString("facebook_id", "").equals("") || localStorage.getString("facebook_id", "").equals("1")) {
                                        localStorage.save("facebook_id", jsonObject.getJSONObject("user").getString("facebookId"));
                                    }
                                    break;
                                case "points":
                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("all")) {
                                        localStorage.save("user_points_all", jsonObject.getJSONObject("user").getJSONObject("points").getInt("all"));
                                    }

                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("month")) {
                                        localStorage.save("user_points_month", jsonObject.getJSONObject("user").getJSONObject("points").getInt("month"));
                                    }

                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("week")) {
                                        localStorage.save("user_points_week", jsonObject.getJSONObject("user").getJSONObject("points").getInt("week"));
                                    }
                                    break;
                                case "banned":
                                    //Banned checker
                                    JSONObject bannedConfig = jsonObject.getJSONObject("user").getJSONObject("banned");
                                    Iterator<String> bannedIterator = bannedConfig.keys();

                                    while (bannedIterator.hasNext()) {
                                        String bannedKey = bannedIterator.next();
                                        String value = bannedConfig.getString(bannedKey);
                                        localStorage.save("belroto_" + bannedKey + "_banned_status", value);
                                    }
                                    break;
                            }
                        }

                        // A missing badge clears the stored badge and the returned badge.
                        if (!jsonObject.getJSONObject("user").has("badge")) {
                            localStorage.remove("belroto_user_badge");
                            leaderboardUser.setBadge(null);
                        }

                        // The listener gets the user built from this reply.
                        if (listener != null) {
                            listener.onUserSaved(leaderboardUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }

        });
    }

    /**
     * Sends a facebook access token to the sign-in endpoint. It stores the returned user and
     * passes a LeaderboardUser carrying id, token and badge to the listener.
     */
    public void saveFacebookUserAuth(String accessToken) {
        FormBody requestBody = new FormBody.Builder()
                .add("channel", context.getResources().getString(R.string.channel_id))
                .add("device", utils.getAndroidSecureId())
                .add("platform", "android")
                .add("service", "facebook")
                .add("accessToken", accessToken)
                .add("lang", context.getResources().getString(R.string.language))
                .add("v", context.getResources().getString(R.string.api_version)).build();

        final Request request = new Request.Builder()
                .url(Endpoints.saveUserAuth())
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseBody = response.body().string();
                response.body().close();

                // Built for every reply, but handed on only after a successful parse with error
                // false.
                LeaderboardUser leaderboardUser = new LeaderboardUser();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // As in the google variant, user is read before error, so it must be present
                    // in every reply.
                    Iterator<String> iterator = jsonObject.getJSONObject("user").keys();

                    // Only error false leads to storage writes and the listener call.
                    if (jsonObject.getString("error").equals("false")) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            switch (key) {
                                case "id":
                                    localStorage.save("belroto_user_id", jsonObject.getJSONObject("user").getString(key));
                                    leaderboardUser.setUserId(jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "accessToken":
                                    localStorage.save("belroto_user_accessToken", jsonObject.getJSONObject("user").getString(key));
                                    leaderboardUser.setAccessToken(jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "name":
                                    localStorage.save("belroto_user_name", jsonObject.getJSONObject("user").getString("name"));
                                    break;
                                case "avatar":
                                    localStorage.save("belroto_user_avatar", jsonObject.getJSONObject("user").getString(key));
                                    break;
                                case "balance":
                                    localStorage.save("belroto_user_balance", jsonObject.getJSONObject("user").getString("balance"));
                                    break;
                                case "badge":
                                    JSONObject badge = jsonObject.getJSONObject("user").getJSONObject("badge");

                                    leaderboardUser.setBadge(new Badge(
                                            badge.getString("item"),
                                            badge.getString("expires"),
                                            badge.getString("image")
                                    ));
                                    localStorage.save("belroto_user_badge", badge.getString("image"));
                                    break;
                                case "facebookId":
                                    if (localStorage.getString("facebook_id", "").equals("") || localStorage.getString("facebook_id", "").equals("1")) {
                                        localStorage.save("facebook_id", jsonObject.getJSONObject("user").getString("facebookId"));
                                    }
                                    break;
                                case "points":
                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("all")) {
                                        localStorage.save("user_points_all", jsonObject.getJSONObject("user").getJSONObject("points").getInt("all"));
                                    }

                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("month")) {
                                        localStorage.save("user_points_month", jsonObject.getJSONObject("user").getJSONObject("points").getInt("month"));
                                    }

                                    if (jsonObject.getJSONObject("user").getJSONObject("points").has("week")) {
                                        localStorage.save("user_points_week", jsonObject.getJSONObject("user").getJSONObject("points").getInt("week"));
                                    }
                                    break;
                                case "banned":
                                    //Banned checker
                                    JSONObject bannedConfig = jsonObject.getJSONObject("user").getJSONObject("banned");
                                    Iterator<String> bannedIterator = bannedConfig.keys();

                                    while (bannedIterator.hasNext()) {
                                        String bannedKey = bannedIterator.next();
                                        String value = bannedConfig.getString(bannedKey);
                                        localStorage.save("belroto_" + bannedKey + "_banned_status", value);
                                    }
                                    break;
                            }
                        }

                        if (!jsonObject.getJSONObject("user").has("badge")) {
                            localStorage.remove("belroto_user_badge");
                            leaderboardUser.setBadge(null);
                        }

                        // The listener gets the same fields as in the google variant.
                        if (listener != null) {
                            listener.onUserSaved(leaderboardUser);
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are not printed here. They only go through the crash-report
                    // gate.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }

        });
    }



    /**
     * Records a store purchase for the signed-in user. The type decides the form fields: real adds
     * purchaseData, while coin leaves it out. name is only handed back to the listener.
     */
    public void saveChannelItemPurchase(final String name, String id, String price, String type, String data) {
        RequestBody formBody = null;
        // The real branch sends the purchase data string next to the item id and price.
        if (type.equals("real")) {
            formBody = new FormBody.Builder()
                    .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                    .add("channel", context.getResources().getString(R.string.channel_id))
                    .add("item", id)
                    .add("medium", price)
                    .add("user", localStorage.getString("belroto_user_id", ""))
                    .add("platform", "android")
                    .add("purchaseData", data)
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
        } else if (type.equals("coin")) {
            // The coin branch sends the same fields as real, minus purchaseData.
            formBody = new FormBody.Builder()
                    .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                    .add("channel", context.getResources().getString(R.string.channel_id))
                    .add("item", id)
                    .add("medium", price)
                    .add("user", localStorage.getString("belroto_user_id", ""))
                    .add("platform", "android")
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
        }
        // The form body chosen above is posted to the purchase endpoint.
        Request request = new Request.Builder()
                .url(Endpoints.saveChannelItemPurchase())
                .post(formBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                        localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made. The body is parsed as JSON.
                String res = response.body().string();

                response.body().close();

                try {
                    JSONObject json = new JSONObject(res);
                    // A raw Iterator is used, so each key is cast to String.
                    Iterator i = json.keys();
                    while (i.hasNext()) {
                        String key = (String) i.next();

                        // Keys are handled in iterator order, so the purchase result and a bonus
                        // can both reach the listener for one reply, in either order.
                        switch (key) {
                            // error false reports success for the item name. Any other value
                            // reports failure.
                            case "error":
                                if (json.getString("error").equals("false")) {
                                    if (listener != null) {
                                        listener.onChannelItemAdded(name, true);
                                    }
                                } else {

                                    if (listener != null) {
                                        listener.onChannelItemAdded(name, false);
                                    }
                                }
                                break;
                            // A bonus needs title, message, image and text, plus a top-level badge
                            // object with an image.
                            case "bonus":
                                if (listener != null) {
                                    listener.onBadgePurchased(json.getJSONObject("bonus").getString("title"),
                                            json.getJSONObject("bonus").getString("message"),
                                            json.getJSONObject("bonus").getString("image"),
                                            json.getJSONObject("badge").getString("image"),
                                            json.getJSONObject("bonus").getString("text"));
                                }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed. No failure is sent to the listener.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a vote for one option of a poll, with the device id, user id and VIRGUL_ID from
     * storage. Analytics and the listener get the result.
     */
    public void saveSurveyVote(String id, String option) {

        // The user id is empty when none is stored, and the vote is still sent.
        RequestBody formBody = new FormBody.Builder()
                .add("device", utils.getAndroidSecureId())
                .add("option", option)
                .add("platform", "android")
                .add("poll", id)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("nid", localStorage.getString("VIRGUL_ID", ""))
                .add("lang", context.getResources().getString(R.string.language))
                .add("v", context.getResources().getString(R.string.api_version))
                .build();
        // The poll id goes in the poll field, and the option id in option.
        final Request request = new Request.Builder()
                .url(Endpoints.saveChannelPollVote())
                .post(formBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                        localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as text and not parsed.
                String res = response.body().string();

                response.body().close();
                // Success means the raw text contains false anywhere, for example {"error":false}.
                // The listener is told only then.
                if (res.contains("false")) {
                    utils.getGoogleAnalytics().sendEventAnalytics("poll", "vote_successful");

                    if (listener != null) {
                        listener.onSurveyVoted();
                    }
                } else {
                    // Any other reply counts as a failed vote, in analytics only.
                    utils.getGoogleAnalytics().sendEventAnalytics("poll", "vote_failed");
                }
            }
        });
    }


    /**
     * Posts a wall entry with text and either an image url or a video url. The image takes
     * precedence over the video when both are given.
     */
    public void saveWallItem(String videoUrl, String imageUrl, String text, String token, String
            userId, String channelId) {
        RequestBody formBody = null;
        // The image branch sends the image url with the text and credentials.
        if (imageUrl != null) {
            formBody = new FormBody.Builder()
                    .add("image", imageUrl)
                    .add("text", text)
                    .add("accessToken", token)
                    .add("user", userId)
                    .add("platform", "android")
                    .add("wall", channelId)
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
        } else if (videoUrl != null) {

            // The video branch also sends the wall stream type and network type from utils.
            formBody = new FormBody.Builder()
                    .add("video", videoUrl)
                    .add("streaming", utils.getWallVideoStreamType())
                    .add("network", utils.getNetworkType())
                    .add("text", text)
                    .add("accessToken", token)
                    .add("user", userId)
                    .add("platform", "android")
                    .add("wall", channelId)
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();

        } else {
            // With neither url, only text and credentials are sent.
            formBody = new FormBody.Builder()
                    .add("text", text)
                    .add("accessToken", token)
                    .add("user", userId)
                    .add("platform", "android")
                    .add("wall", channelId)
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
        }
        // The chosen body goes to the wall post endpoint.
        Request request = new Request.Builder()
                .url(Endpoints.saveChannelWallPost())
                .post(formBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                        localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();

                response.body().close();

                try {
                    JSONObject json = new JSONObject(res);
                    // error and id are both required before any result is reported.
                    String err = json.getString("error");
                    // id is read before error is checked, so both must be in every reply.
                    String id = json.getString("id");

                    // error false passes the new post's id to the listener.
                    if (err.equals("false")) {
                        if (listener != null) {
                            listener.onWallItemAdded(id);
                        }
                    } else {
                        // Only the error value banned calls onItemAddFailed. Other error values
                        // notify nothing.
                        if (err.equals("banned")) {
                            if (listener != null) {
                                listener.onItemAddFailed();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                            localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Posts a comment on a wall, profile, feed or blog post. wall and profile use the wall comment
     * endpoint with the channel id. Every other type uses the feed comment endpoint.
     */
    public void savePostComment(String postId, String text, final String type, String tag) {
        Request request = null;
        // A null tag is sent as an empty mention.
        if (type.equals("wall") || type.equals("profile")) {
            RequestBody formBody = new FormBody.Builder()
                    .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                    .add("channel", context.getResources().getString(R.string.channel_id))
                    .add("post", postId)
                    .add("comment", text)
                    .add("user", localStorage.getString("belroto_user_id", ""))
                    .add("platform", "android")
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("mention", tag == null ? "" : tag)
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
            request = new Request.Builder()
                    .url(Endpoints.saveChannelWallPostComment())
                    .post(formBody)
                    .build();
        } else {
            // The feed branch sends no channel field.
            RequestBody formBody = new FormBody.Builder()
                    .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                    .add("post", postId)
                    .add("comment", text)
                    .add("user", localStorage.getString("belroto_user_id", ""))
                    .add("platform", "android")
                    .add("mention", tag == null ? "" : tag)
                    .add("lang", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
            request = new Request.Builder()
                    .url(Endpoints.saveChannelFeedComment())
                    .post(formBody)
                    .build();
        }
        // One of the two branches always assigns a request.
        if (request != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // The analytics category follows type. Any value other than wall, profile or
                    // blog is logged as social_feed.
                    switch (type) {
                        case "wall":
                            utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_sent_failed");
                            break;
                        case "profile":
                            utils.getGoogleAnalytics().sendEventAnalytics("profile", "comment_sent_failed");
                            break;
                        case "blog":
                            utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment_sent_failed");
                            break;
                        default:
                            utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_sent_failed");
                            break;
                    }


                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                            localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    response.body().close();

                    // Success means the raw reply contains the text false. Only then are analytics
                    // sent and the listener told.
                    if (res.contains("false")) {
                        switch (type) {
                            case "wall":
                                utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_sent_successfully");
                                break;
                            case "profile":
                                utils.getGoogleAnalytics().sendEventAnalytics("profile", "comment_sent_successfully");
                                break;
                            case "blog":
                                utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment_sent_successfully");
                                break;
                            default:
                                utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_sent_successfully");
                                break;
                        }


                        // onCommentItemAdded carries no data. The caller must refetch to see the
                        // comment.
                        if (listener != null) {
                            listener.onCommentItemAdded();
                        }
                    }
                }
            });
        }

    }

    /**
     * Sends a like or unlike for a wall post, feed item, calendar event or a wall or feed comment.
     * A successful reply updates a local marker keyed by id.
     */
    public void like(String type, final String action, final String id, String item) {
        Request request = null;
        // An unknown type leaves request null, so nothing is sent.
        switch (type) {
            case "wall":
                RequestBody formBody1 = new FormBody.Builder()
                        .add("action", action)
                        .add("post", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.likeChannelWallPost())
                        .post(formBody1)
                        .build();
                break;
            // Only the feed case sends item, and only comment-feed sends the access token.
            case "feed":
                RequestBody formBody5 = new FormBody.Builder()
                        .add("action", action)
                        .add("id", id)
                        .add("item", item)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.likeChannelFeedItem())
                        .post(formBody5)
                        .build();
                break;
            // The calendar case sends the id as event.
            case "calendar":
                RequestBody formBody7 = new FormBody.Builder()
                        .add("action", action)
                        .add("event", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.likeChannelCalendarEvent())
                        .post(formBody7)
                        .build();
                break;
            // Wall comments send the id as comment, without an access token.
            case "comment-wall":
                RequestBody formBody2 = new FormBody.Builder()
                        .add("action", action)
                        .add("comment", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.likeChannelWallPostComment())
                        .post(formBody2)
                        .build();
                break;
            // Feed comments also send the stored access token.
            case "comment-feed":
                RequestBody formBody3 = new FormBody.Builder()
                        .add("action", action)
                        .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                        .add("comment", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.likeChannelFeedComment())
                        .post(formBody3)
                        .build();
                break;
        }

        // With no matching type, the method returns without a request.
        if (request != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                            localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    response.body().close();

                    try {
                        JSONObject json = new JSONObject(res);
                        // The marker changes only when error reads false. A failed reply leaves it
                        // as it was.
                        if (json.getString("error").equals("false")) {
                            if (action.equals("like")) {
                                // For example, liking id 42 stores 42_like with the value liked.
                                localStorage.save(id + "_like", "liked");
                            } else if (action.equals("unlike")) {
                                // unlike removes the marker. Any other action leaves storage
                                // unchanged.
                                localStorage.remove(id + "_like");
                            }
                        }
                    } catch (JSONException e) {
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                                localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a hate or unhate for a wall post or a wall or feed comment. A successful reply updates
     * a local marker keyed by id, like the one like keeps.
     */
    public void hate(String type, final String action, final String id) {
        Request request = null;
        // There is no feed or calendar case. Those types send nothing.
        switch (type) {
            case "wall":
                RequestBody formBody1 = new FormBody.Builder()
                        .add("action", action)
                        .add("post", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.hateChannelWallPost())
                        .post(formBody1)
                        .build();
                break;
            case "comment-wall":
                RequestBody formBody2 = new FormBody.Builder()
                        .add("action", action)
                        .add("comment", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.hateChannelWallPostComment())
                        .post(formBody2)
                        .build();
                break;
            // Only the feed comment case sends the access token.
            case "comment-feed":
                RequestBody formBody3 = new FormBody.Builder()
                        .add("action", action)
                        .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                        .add("comment", id)
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.hateChannelFeedComment())
                        .post(formBody3)
                        .build();
                break;
        }

        // Nothing is sent for an unknown type.
        if (request != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                            localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();

                    response.body().close();
                    try {
                        JSONObject json = new JSONObject(res);
                        // Storage changes only when error reads false.
                        if (json.getString("error").equals("false")) {
                            // For example, hating id 42 stores 42_hate with the value hated, and
                            // unhate removes it.
                            if (action.equals("hate")) {
                                localStorage.save(id + "_hate", "hated");
                            } else if (action.equals("unhate")) {
                                localStorage.remove(id + "_hate");
                            }
                        }
                    } catch (JSONException e) {

                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                                localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes a wall post, wall comment or feed comment. It sends the stored access token and user
     * id, plus the device id for the wall cases.
     */
    public void delete(String type, String id) {
        Request request = null;
        // An unknown type sends nothing.
        switch (type) {
            case "wall":
                RequestBody formBody1 = new FormBody.Builder()
                        .add("post", id)
                        .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                        .add("device", utils.getAndroidSecureId())
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.deleteChannelWallPost())
                        .post(formBody1)
                        .build();
                break;
            // The wall comment case sends the device id too.
            case "comment-wall":
                RequestBody formBody2 = new FormBody.Builder()
                        .add("comment", id)
                        .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                        .add("device", utils.getAndroidSecureId())
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.deleteChannelWallPostComment())
                        .post(formBody2)
                        .build();
                break;
            // The feed comment case sends no device id.
            case "comment-feed":
                RequestBody formBody3 = new FormBody.Builder()
                        .add("comment", id)
                        .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                        .add("user", localStorage.getString("belroto_user_id", ""))
                        .add("platform", "android")
                        .add("lang", context.getResources().getString(R.string.language))
                        .add("v", context.getResources().getString(R.string.api_version))
                        .build();
                request = new Request.Builder()
                        .url(Endpoints.deleteChannelFeedComment())
                        .post(formBody3)
                        .build();
                break;
        }

        // A request is sent only when a case matched.
        if (request != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                            localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is closed without being read.
                    response.body().close();

                    // onDeleteFinished is called for any reply, whatever its status or content.
                    if (listener != null) {
                        listener.onDeleteFinished();
                    }
                }
            });
        }
    }

    /**
     * content is a file path. An image is posted as multipart form data and its returned url kept
     * in uploadedImageUrl. A video is handed to a new UploadVideoTask. Other types do nothing.
     */
    public void upload(final String type, String content) {
        MultipartBody requestBody;
        Request request;

        // The type string selects one of two upload paths.
        switch (type) {
            case "image":
                // The file is sent in the Filedata part under the name img.jpg, whatever the real
                // file name.
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Filedata", "img.jpg", RequestBody.create(MEDIA_TYPE_JPEG, new File(content))).build();
                // The upload endpoint takes the multipart body as it is.
                request = new Request.Builder()
                        .url(Endpoints.uploadImage())
                        .post(requestBody)
                        .build();
                if (request != null) {
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                                    localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                ACRA.getErrorReporter().handleException(e);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // No status check is made. A non-JSON body only prints and reports.
                            String res = response.body().string();
                            response.body().close();

                            try {
                                JSONObject json = new JSONObject(res);

                                // Inside this callback the type is always image.
                                switch (type) {
                                    case "image":
                                        // url is required. The stored value is what
                                        // getUploadedImageUrl returns afterwards.
                                        uploadedImageUrl = json.getString("url");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                                        localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                    ACRA.getErrorReporter().handleException(e);
                                }
                            }
                        }
                    });
                }
                break;
            // Video uploads do not go through the OkHttp client here.
            case "video":
                // The new task replaces any earlier one, so getUploadedVideoUrl only reports this
                // upload.
                uploadVideoTask = new UploadVideoTask(context, content);
                uploadVideoTask.execute();
                break;
        }
    }
    /**
     * Returns the id reported by the latest video task. It is null when no video upload has
     * started.
     */
    public String getUploadedVideoUrl() {
        // Only a started video upload can report an id.
        if (uploadVideoTask != null) {
            return uploadVideoTask.getUploadedVideoId();
        }
        // No video upload has run on this instance yet.
        return null;
    }

    /**
     * Null until an image upload reply has been parsed, or after setUploadedImageUrl(null).
     */
    public String getUploadedImageUrl() {
        return uploadedImageUrl;
    }

    /**
     * Lets callers clear or replace the url that upload stored.
     */
    public void setUploadedImageUrl(String uploadedImageUrl) {
        this.uploadedImageUrl = uploadedImageUrl;
    }


}
