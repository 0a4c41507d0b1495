package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;
import android.graphics.Color;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.LeaderboardPointTableItem;
import com.belroto.partnertaylankayaofficial.models.SurveyItem;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the channel configuration once and spreads it into LocalStorage, the Theme statics and
 * the application's menu details object. The results are then reported to the listener. Callers
 * must set context, localStorage, utils and okHttpClient before calling fetchChannelDetails.
 */
public class RequestHelper {

    Context context;
    LocalStorage localStorage;
    Utils utils;
    OkHttpClient okHttpClient;

    RequestHelperListener listener;

    /**
     * These three lists are meant to line up by index: entry 0 is the home page, then one entry
     * per menu item. They are never cleared, so calling fetchChannelDetails twice on one instance
     * appends a second copy of every menu item.
     */
    ArrayList<String> menuTitles = new ArrayList<>();
    ArrayList<String> menuIds = new ArrayList<>();
    ArrayList<String> menuTypes = new ArrayList<>();
    /**
     * Holds 1-based menu indices of "web" items, which matches the "web_" + (i + 1) storage keys.
     * The single-valued positions below are 0-based instead.
     */
    ArrayList<Integer> webPosition = new ArrayList<>();

    ArrayList<Object> leaderboardPointTableItems = new ArrayList<>();

    /**
     * The negative defaults mean "not present in the menu". Each is distinct, so no two absent
     * sections compare equal to each other or to a real 0-based index.
     */
    int socialFeedPosition = -10;
    int leaderboardPosition = -15;
    int surveyPosition = -20;
    int wallPosition = -30;
    int calendarPosition = -40;
    int crossPromotionPosition = -70;
    int blogPosition = -100;

    /**
     * The request runs asynchronously on OkHttp's thread, and every callback below runs there, not
     * on the main thread. Failures are reported to ACRA only when the stored crash-reporting url
     * setting is exactly "all".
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
                // The body can be read only once, so it is buffered into a string before any
                // parsing. An exception thrown here leaves the body unclosed.
                String responseString = response.body().string();
                response.body().close();

                // Filled only from settings.poll.options, and passed to the listener even when
                // empty.
                ArrayList<Object> surveyItems = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);

                    // Every top-level field is stored as a string under its own key, nested
                    // objects as their JSON text. Later steps such as "color", "colorSecondary",
                    // "indexing" and "about" read back from these entries, so this copy must run
                    // first.
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        localStorage.save(key, value);
                    }

                    if (jsonObject.has("urlname")) {
                        localStorage.save("channelname", jsonObject.getString("urlname"));
                    }

                    if (jsonObject.has("profiles")) {
                        JSONObject social = jsonObject.getJSONObject("profiles");
                        Iterator<String> keysSocial = social.keys();
                        while (keysSocial.hasNext()) {
                            String key = keysSocial.next();
                            String value = social.getString(key);
                            localStorage.save("social_" + key, value);
                        }
                    }


                    // A JSON null becomes the string "null" through getString, so this check skips
                    // a null "share" without making getJSONObject throw.
                    if (jsonObject.has("share")) {
                        if (!jsonObject.getString("share").equals("null")) {
                            JSONObject social = jsonObject.getJSONObject("share");
                            Iterator<String> keysSocial = social.keys();

                            while (keysSocial.hasNext()) {
                                String key = keysSocial.next();
                                // Only keys whose first character is 'a' are copied. An empty key
                                // would throw StringIndexOutOfBoundsException here.
                                if (key.charAt(0) == 'a') {
                                    String value = social.getString(key);
                                    localStorage.save(key, value);
                                }
                            }
                        }
                    }

                    // The home entry is always added first, so every later menu item sits at its
                    // JSON index plus one in the three lists.
                    if (context.getResources().getString(R.string.language).equals("fr")) {
                        menuTitles.add(context.getResources().getString(R.string.homepage_title) + "'ACCUEIL");
                    } else {
                        menuTitles.add(context.getResources().getString(R.string.homepage_title));
                    }
                    // Menu IDs are stored as strings, and "-1" marks the home entry.
                    menuIds.add("-1");
                    menuTypes.add("anasayfa");

                    if (jsonObject.has("menu")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("menu");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonContent = jsonArray.getJSONObject(i);
                            Iterator<String> contentKeys = jsonContent.keys();
                            while (contentKeys.hasNext()) {
                                String contentKey = contentKeys.next();
                                // Keys are handled in the object's own iteration order. Both "id"
                                // and "sort" append to menuIds, so an item that has both adds two
                                // IDs, and menuIds then no longer lines up with menuTitles.
                                switch (contentKey) {
                                    case "id":
                                        menuIds.add(jsonContent.getString(contentKey));
                                        break;
                                    case "sort":
                                        menuIds.add(jsonContent.getString(contentKey));
                                        break;
                                    case "title":
                                        // The "title" case reads "type" directly, so a menu item
                                        // that has a title but no type throws JSONException. That
                                        // aborts the whole parse before the listener is called.
                                        if (jsonContent.getString("type").equals("socialFeed")) {
                                            // If several items share a type, the last one wins,
                                            // because each match overwrites the position.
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
                                            // Stores i + 1 to match the "web_" key below and the
                                            // home-offset lists. For example, a web item at JSON
                                            // index 2 is recorded as 3 and its url is saved under
                                            // "web_3".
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
                                        localStorage.save("web_" + (i + 1), jsonContent.getString(contentKey));
                                        break;
                                }
                            }
                        }
                    }

                    if (jsonObject.has("indexing")) {
                        try {
                            // Parses the copy saved by the top-level loop rather than jsonObject
                            // itself, and flattens it into "app.indexing.<key>". If that parse
                            // fails, the failure is reported but the rest of the processing still
                            // continues.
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
                    // Text colors are derived from the backgrounds, so they must be computed after
                    // the backgrounds are set.
                    Theme.DARK_VIBRANT_TEXT = utils.determineTextColor(Theme.DARK_VIBRANT_BACKGROUND);
                    Theme.VIBRANT_BACKGROUND = Color.parseColor(localStorage.getString("colorSecondary", ""));
                    Theme.VIBRANT_TEXT = utils.determineTextColor(Theme.VIBRANT_BACKGROUND);
                    // Saves the same value back again, along with the computed theme ints, so
                    // later launches can rebuild Theme from storage.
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
                        // Settings are applied after the menu is published, so the listener only
                        // fires once both steps have finished.
                        JSONObject jsonSettings = jsonObject.getJSONObject("settings");
                        Iterator<String> settingKeys = jsonSettings.keys();
                        while (settingKeys.hasNext()) {
                            String settingsKey = settingKeys.next();
                            switch (settingsKey) {
                                case "wall":
                                    // A feature turned off as the literal false reads back as the
                                    // string "false" through getString. Any other value is
                                    // expected to be an object, and getJSONObject throws
                                    // otherwise.
                                    if (!jsonSettings.getString("wall").equals("false")) {
                                        localStorage.save("settings.wall.video", "true");
                                        JSONObject jsonSettingsWall = jsonSettings.getJSONObject("wall");
                                        Iterator<String> wallKeys = jsonSettingsWall.keys();
                                        while (wallKeys.hasNext()) {
                                            String wallKey = wallKeys.next();
                                            switch (wallKey) {
                                                case "share":
                                                    JSONObject jsonShare = jsonSettings.getJSONObject("wall").getJSONObject("share");
                                                    Iterator<String> shareKeys = jsonShare.keys();
                                                    while (shareKeys.hasNext()) {
                                                        String shareKey = shareKeys.next();
                                                        localStorage.save("settings.wall.share." + shareKey, jsonShare.getString(shareKey));
                                                        // This writes the same key and value again, so it
                                                        // has no effect beyond the first save.
                                                        localStorage.save("settings.wall.share." + shareKey, jsonShare.getString(shareKey));
                                                    }
                                                    break;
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
                                case "rating":
                                    JSONObject jsonRating = jsonSettings.getJSONObject("rating");
                                    Iterator<String> ratingKeys = jsonRating.keys();
                                    while (ratingKeys.hasNext()) {
                                        String ratingKey = ratingKeys.next();
                                        localStorage.save("settings.rating." + ratingKey, jsonRating.getString(ratingKey));
                                    }
                                    break;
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
                                                    SurveyItem surveyItem = new SurveyItem(jsonInteractionItem.getString("id")
                                                            , jsonInteractionItem.getString("label")
                                                            , jsonInteractionItem.optString("votes", "1")
                                                            , jsonInteractionItem.optString("image", ""));
                                                    // A survey item is marked as voted when its id
                                                    // equals the id stored for this poll under
                                                    // "survey_voted_<poll id>". That lookup needs the
                                                    // poll's "id" to be present, or it throws.
                                                    if (surveyItem.getId().equals(localStorage.getString("survey_voted_" + jsonInteraction.getString("id"), ""))) {
                                                        surveyItem.setStatus(true);
                                                    }
                                                    surveyItems.add(surveyItem);
                                                }
                                            } else {
                                                localStorage.save("settings.poll." + interactionKey, jsonInteraction.getString(interactionKey));
                                            }
                                        }

                                        // The total comes from "settings.poll.votes", which the
                                        // loop above only saves if the poll object had "votes". If
                                        // the poll has no votes yet, the stored value from an
                                        // earlier fetch, or "0", is used.
                                        double votes = Double.parseDouble(localStorage.getString("settings.poll.votes", "0"));
                                        // This is one percent of the total votes. For example, 250
                                        // votes give voteEach = 2.5, so an option with 50 votes
                                        // gets (int)(50 / 2.5) = 20 percent. A total of 0 makes
                                        // voteEach 0, so the division gives Infinity or NaN, which
                                        // the int cast turns into Integer.MAX_VALUE or 0.
                                        double voteEach = votes / 100;

                                        //set the percentages of the survey items
                                        for (int i = 0; i < surveyItems.size(); i++) {
                                            if (surveyItems.get(i) instanceof SurveyItem) {
                                                double tempVote = Double.parseDouble(((SurveyItem) surveyItems.get(i)).getVotes());
                                                int percentage = (int) (tempVote / voteEach);
                                                ((SurveyItem) surveyItems.get(i)).setPercentage(percentage);
                                            }
                                        }
                                    } else {
                                        localStorage.save("settings.poll", "false");
                                    }
                                    break;
                                case "leaderboard":
                                    if (!jsonSettings.getString("leaderboard").equals("false")) {
                                        localStorage.save("settings.leaderboard.status", "true");
                                        JSONObject jsonLeaderboard = jsonSettings.getJSONObject("leaderboard");
                                        Iterator<String> leaderboardKeys = jsonLeaderboard.keys();
                                        while (leaderboardKeys.hasNext()) {
                                            String leaderboardKey = leaderboardKeys.next();
                                            if (leaderboardKey.equals("activities")) {
                                                JSONArray activities = jsonLeaderboard.getJSONArray("activities");
                                                for (int i = 0; i < activities.length(); i++) {
                                                    JSONObject obj = activities.getJSONObject(i);
                                                    // When an activity has a popup, its title,
                                                    // description and timeout are all required. Without
                                                    // a popup, the three fields are filled with empty
                                                    // strings.
                                                    boolean popupExists = obj.has("popup") ? true : false;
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
                                                    // This field is never cleared, so repeated fetches
                                                    // on one instance accumulate activities.
                                                    leaderboardPointTableItems.add(leaderboardPointTableItem);
                                                }
                                            } else {
                                                localStorage.save("settings.leaderboard." + leaderboardKey, jsonLeaderboard.getString(leaderboardKey));
                                            }
                                        }
                                    } else {
                                        localStorage.save("settings.leaderboard.status", "false");
                                    }
                                    break;
                                case "socialFeedTabs":
                                    if (!jsonSettings.getString("socialFeedTabs").equals("false")) {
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
                                case "crashReporting":
                                    // When the setting is turned off, the keys are removed rather
                                    // than set to "false". Reads elsewhere then fall back to ""
                                    // and reporting stops.
                                    if (!jsonSettings.getString(settingsKey).equals("false")) {
                                        localStorage.save("settings." + settingsKey + ".url", jsonSettings.getJSONObject(settingsKey).getString("url"));
                                        localStorage.save("settings." + settingsKey + ".type", jsonSettings.getJSONObject(settingsKey).getString("type"));
                                    } else {
                                        localStorage.remove("settings." + settingsKey + ".url");
                                        localStorage.remove("settings." + settingsKey + ".type");
                                    }
                                    break;
                                case "comment":
                                    // "comment" needs both a socialFeed and a wall field. They are
                                    // split into per-feature keys named
                                    // "settings.socialFeed.comment" and "settings.wall.comment".
                                    localStorage.save("settings.socialFeed." + settingsKey, jsonSettings.getJSONObject("comment").getString("socialFeed"));
                                    localStorage.save("settings.wall." + settingsKey, jsonSettings.getJSONObject("comment").getString("wall"));
                                    break;
                                default:
                                    localStorage.save("settings." + settingsKey, jsonSettings.getString(settingsKey));
                                    break;
                            }

                        }
                    }

                    if (jsonObject.has("version")) {
                        if (jsonObject.getJSONObject("version").has("android")) {
                            localStorage.save("application.version.android", jsonObject.getJSONObject("version").getString("android"));
                        }
                        if (jsonObject.getJSONObject("version").has("session")) {
                            // The session is stored as an int, unlike most other values, which are
                            // stored as strings.
                            localStorage.save("update.application.session", jsonObject.getJSONObject("version").getInt("session"));
                        }
                    }

                    // The callback still runs on the OkHttp thread. The blog, socialFeed and other
                    // section positions are 0-based JSON indices or their negative defaults, while
                    // webPosition holds 1-based indices.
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
                    // A JSONException anywhere above skips everything after it, including the
                    // listener call. Any storage writes made before the failure are kept.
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
}
