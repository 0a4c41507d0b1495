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

public class RequestHelper {

    RequestHelperListener listener;
    Context context;
    LocalStorage localStorage;
    OkHttpClient okHttpClient;

    ArrayList<String> menuTitles = new ArrayList<>();
    ArrayList<String> menuIds = new ArrayList<>();
    ArrayList<String> menuTypes = new ArrayList<>();
    ArrayList<Integer> webPosition = new ArrayList<>();
    ArrayList<Object> leaderboardPointTableItems = new ArrayList<>();
    /**
     * These positions are negative, so none of them can match a real list index until they are
     * assigned.
     */
    int socialFeedPosition = -10;
    int leaderboardPosition = -15;
    int surveyPosition = -20;
    int wallPosition = -30;
    int calendarPosition = -40;
    int crossPromotionPosition = -70;
    int blogPosition = -100;
    String viewers = "";
    String error = "";
    String status = "";
    String ttl = "";
    HashMap<String, String> chatValues = new HashMap<>();
    HashMap<String, String> settingsValues = new HashMap<>();
    HashMap<String, String> streamValues = new HashMap<>();
    HashMap<String, String> bannerValues = new HashMap<>();

    public RequestHelper(Context context, OkHttpClient okHttpClient, Utils utils, LocalStorage localStorage) {
        this.context = context;
        this.okHttpClient = okHttpClient;
        this.utils = utils;
        this.localStorage = localStorage;
    }
    Utils utils;

    public void setListener(RequestHelperListener listener) {
        this.listener = listener;
    }

    public void fetchEventDetails() {
        Request request = new Request.Builder().url(Endpoints.getEventTemplates(context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The crash-reporting setting must be exactly "all" for a network failure to be
                // sent to ACRA; the empty-string check adds nothing beyond the equals("all") test.
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {

                    // Throwing here only leaves the callback, and okhttp treats it as a failed
                    // call, so the listener is never notified and onEventsFetched is simply not
                    // called for a non-2xx reply.
                    throw new IOException("Unexpected code " + response);
                } else {
                    // The body is read once into a string, because an okhttp body can only be
                    // consumed a single time.
                    final String myResponse = response.body().string();
                    response.body().close();
                    final Events events = new Events();
                    try {
                        JSONObject object = new JSONObject(myResponse);
                        events.baseUrl = object.getString("base");
                        JSONObject eventsObject = object.getJSONObject("events");
                        // Each event entry maps a type name to an object whose optional "r", "o"
                        // and "u" arrays become string lists and whose optional "g" becomes a
                        // single string, all keyed by that type.
                        Iterator<String> eventKey = eventsObject.keys();
                        while (eventKey.hasNext()) {
                            JSONObject jsonObject = eventsObject.getJSONObject(eventKey.next());
                            Iterator<String> types = jsonObject.keys();
                            while (types.hasNext()) {
                                String type = types.next();
                                JSONObject typObject = jsonObject.getJSONObject(type);
                                if (typObject.has("r")) {
                                    ArrayList<String> tempList = new ArrayList<>();
                                    for (int i = 0; i < typObject.getJSONArray("r").length(); i++) {
                                        tempList.add(typObject.getJSONArray("r").get(i).toString());
                                    }
                                    // A type name that appears under more than one event replaces
                                    // the earlier list, because all events share the same maps
                                    // keyed only by type.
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
                                    events.g.put(type, typObject.getString("g"));
                                }
                            }
                        }
                        // The listener is read on okhttp's background thread, so onEventsFetched
                        // runs off the main thread and any UI work it does must be posted back.
                        if (listener != null)
                            listener.onEventsFetched(events);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                            ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }

    public void fetchLiveDetails(boolean isRegistered) {
        Request request = null;

        // A registered user's request also carries the device's secure id; the basic endpoint
        // omits it and is otherwise given the same channel, platform, language and version.
        if (isRegistered) {
            request = new Request.Builder().url(Endpoints.getLiveEvent(context.getResources().getString(R.string.channel_id), utils.getAndroidSecureId(), "android", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        } else {
            request = new Request.Builder().url(Endpoints.getLiveEventBasic(context.getResources().getString(R.string.channel_id), "android", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No isSuccessful check is made here, unlike fetchEventDetails, so an error body
                // goes straight to the JSON parse; if it is not JSON, the catch below hands the
                // listener null.
                final String myResponse = response.body().string();
                response.body().close();
                try {
                    JSONObject object = new JSONObject(myResponse);
                    // "error" is compared as the string "false", so a boolean false in the JSON
                    // also matches because getString coerces it; any other value skips all parsing
                    // but still builds a LiveDetails from whatever the fields held.
                    error = object.getString("error");
                    if (error.equals("false")) {
                        status = object.getString("status");
                        if (status.equals("active")) {
                            localStorage.save("live.shareText", object.getString("shareText"));
                            localStorage.save("live.virtualItems", object.getString("virtualItems"));
                            // viewers, ttl, error and status are fields, not locals, so a later
                            // call that skips the active branch reports the values left by the
                            // previous active response.
                            viewers = object.getString("viewers");
                            ttl = object.getString("ttl");
                            // Keys are walked in whatever order the JSON object gives them; each
                            // case only fills its own map, so the order of "chat", "settings",
                            // "stream" and "banner" does not matter.
                            Iterator<String> mainKeys = object.keys();
                            while (mainKeys.hasNext()) {
                                String mainKey = mainKeys.next();
                                switch (mainKey) {
                                    case "chat":
                                        Iterator<String> chatMainKeys = object.getJSONObject(mainKey).keys();
                                        while (chatMainKeys.hasNext()) {
                                            String chatMainKeyValue = chatMainKeys.next();
                                            // The broadcaster entry is a nested object, so it is
                                            // written to local storage and never goes into
                                            // chatValues, whose other keys must hold values
                                            // getString can read.
                                            if (chatMainKeyValue.equals("broadcaster")) {
                                                localStorage.save("broadcaster.avatar", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("avatar"));
                                                localStorage.save("broadcaster.message", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("message"));
                                                localStorage.save("broadcaster.status", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("status"));
                                                localStorage.save("broadcaster.title", object.getJSONObject(mainKey).getJSONObject(chatMainKeyValue).getString("title"));

                                            } else {
                                                String value = object.getJSONObject(mainKey).getString(chatMainKeyValue);
                                                // The four maps are only ever added to, never
                                                // cleared, so keys from an earlier response stay in
                                                // them and a repeated key overwrites its old value.
                                                chatValues.put(chatMainKeyValue, value);
                                            }
                                        }
                                        break;
                                    case "settings":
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
                                            if (streamMainKeyValue.equals("rtmp")) {
                                                Iterator<String> rtmpMainKeys = object.getJSONObject(mainKey).getJSONObject(streamMainKeyValue).keys();
                                                while (rtmpMainKeys.hasNext()) {
                                                    String rtmpMainKeyValue = rtmpMainKeys.next();
                                                    String value = object.getJSONObject(mainKey).getJSONObject(streamMainKeyValue).getString(rtmpMainKeyValue);
                                                    // Nested rtmp keys are flattened with an "rtmp_"
                                                    // prefix, so {"rtmp":{"url":"x"}} becomes
                                                    // streamValues["rtmp_url"] = "x" and cannot collide
                                                    // with a top-level stream key named "url".
                                                    streamValues.put("rtmp_" + rtmpMainKeyValue, value);
                                                }
                                            } else {
                                                String value = object.getJSONObject(mainKey).getString(streamMainKeyValue);
                                                streamValues.put(streamMainKeyValue, value);
                                            }
                                        }
                                        break;
                                    case "banner":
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
                    // The raw response text is passed along with the parsed maps, so the listener
                    // can read fields this method does not pick out.
                    LiveDetails liveDetails = new LiveDetails(myResponse, chatValues, error, settingsValues, status, streamValues, viewers, ttl, bannerValues);
                    if (listener != null)
                        listener.onLiveEventsFetched(liveDetails);
                } catch (JSONException e) {
                    // On a parse failure the listener gets null instead of a LiveDetails and must
                    // handle that; a missing key thrown by getString partway through also lands
                    // here, after some values may already be saved.
                    if (listener != null)
                        listener.onLiveEventsFetched(null);
                    e.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                        ACRA.getErrorReporter().handleException(e);
                }
            }
        });
    }

    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    UploadVideoTask uploadVideoTask;
    String uploadedImageUrl;
    long start, end, total;


}
