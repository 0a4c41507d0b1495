package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.Badge;
import com.belroto.partnertaylankayaofficial.models.Comment;
import com.belroto.partnertaylankayaofficial.models.LeaderboardPointTableItem;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Performs network requests: fetches leaderboard activities, channel social feed entries and
// channel blog posts, parses the JSON responses, and passes the results to the listener.
public class RequestHelper {

    OkHttpClient okHttpClient;
    LocalStorage localStorage;
    Utils utils;
    RequestHelperListener listener;
    Context context;
    ArrayList<Object> leaderboardPointTableItems = new ArrayList<>();

    public void fetchLeaderboardActivities() {

        // A fresh list is made on each call, so items from an earlier fetch are not appended to. A
        // list already handed to the listener is also left untouched.
        this.leaderboardPointTableItems = new ArrayList<>();

        Request request = new Request.Builder()
            .url(Endpoints.getLeaderboardActivities(context.getResources().getString(R.string.api_version))).build();

        // enqueue runs both callbacks on an OkHttp worker thread, so the listener is called off
        // the main thread. Any UI work must be posted by the receiver.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Crash reports are sent only when the stored setting is exactly "all". The
                // empty-string test never changes the result.
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory, and the body can be consumed only
                // once. It is closed right after, so the connection is released before parsing.
                String json = response.body().string();

                response.body().close();

                JSONArray jsonArray;

                // A single entry missing a required key throws JSONException and abandons the
                // whole response. In that case the listener receives nothing, not a partial list.
                try {
                    jsonArray = new JSONArray(json);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        boolean hasPopup = false;

                        if (jsonObject.has("popup")) {
                            hasPopup = true;
                        }

                        // When "popup" is present, its title, description and timeout are all
                        // required. Without a popup, the three are passed as "" and the flag is
                        // false.
                        LeaderboardPointTableItem activity =
                            hasPopup ? new LeaderboardPointTableItem(jsonObject.getString("id"), jsonObject.getString("description"), jsonObject.getString("image"), jsonObject.getString("points"), jsonObject.getString("event"), true, jsonObject.getJSONObject("popup").getString("title"), jsonObject.getJSONObject("popup").getString("description"), jsonObject.getJSONObject("popup").getString("timeout")) : new LeaderboardPointTableItem(jsonObject.getString("id"), jsonObject.getString("description"), jsonObject.getString("image"), jsonObject.getString("points"), jsonObject.getString("event"), false, "", "", "");

                        // Items keep the server's array order.
                        leaderboardPointTableItems.add(activity);
                    }

                    // With no listener set, the parsed list is still built and stored in the field
                    // but not delivered.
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
     * Loads one feed entry by id. isBlog is passed back unchanged so the receiver can tell which
     * screen asked.
     */
    public void fetchChannelSocialFeedSingle(final String id, boolean hasComment, final boolean isBlog) {

        Request request = new Request.Builder()
            .url(Endpoints.getChannelFeedSingle(id, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            // Network failures for a single entry are ignored, with no listener call and no crash
            // report.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                response.body().close();

                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(json);

                    SocialFeedItem item;
                    String username;
                    String type="";

                    // Twitter entries take their display name from "username", and every other
                    // platform takes it from "name". Both must exist for their platform.
                    if (jsonObject.getString("platform").equals("twitter")) {
                        username = jsonObject.getString("username");
                    }
                    else {
                        username = jsonObject.getString("name");
                    }

                    // type is optional and defaults to "".
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    }

                    // org.json's getString turns a JSON null into the text "null", so comparing
                    // with "null" is how a null url is detected. A url key that is absent
                    // altogether throws instead and aborts the parse.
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

                    // The blog title is set only when the entry carries "title".
                    if (jsonObject.has("title")) {
                        item.setBlogTitle(jsonObject.getString("title"));
                    }

                    Comment.Normal comment;

                    // The first comment is attached only when the caller asked for comments and
                    // the entry has one. Otherwise the item's comment is set to null explicitly.
                    if (hasComment) {
                        if (jsonObject.has("first_comment")) {
                            JSONObject commentObject = jsonObject.getJSONObject("first_comment");
                            JSONObject commentUser = commentObject.getJSONObject("user");

                            comment = new Comment.Normal("", "", commentObject.getString("comment"), commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"), commentObject.getString("sentAt"), commentObject.getString("sentAtTs"), null);

                            // A badge is attached only when its image is present and not JSON
                            // null. Its item and expires keys are then required.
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

                    // total_comments is read only when a comment was attached. An entry with
                    // first_comment but without total_comments fails the whole parse.
                    if (comment != null) {
                        item.setTotalComments(jsonObject.getString("total_comments"));
                    }

                    // Height, width and ratio are left at the item's defaults when "dimensions" is
                    // absent.
                    if (jsonObject.has("dimensions")) {
                        item.setHeight(jsonObject.getJSONObject("dimensions").getInt("height"));
                        item.setWidth(jsonObject.getJSONObject("dimensions").getInt("width"));

                        // The cast makes this floating-point division, so 1280 by 720 gives about
                        // 1.778 rather than 1. A height of 0 does not throw: it yields Infinity,
                        // or NaN when the width is also 0.
                        item.setRatio((double) item.getWidth()/item.getHeight());
                    }

                    if (listener != null) {
                        listener.onSingleFeedFetched(item, isBlog);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of the channel's social feed. An empty maxId and a non-empty one build the
     * same URL shape, and only the maxId argument differs. maxId must not be null, because equals
     * is called on it.
     */
    public void fetchChannelSocialFeed(int page, String maxId, boolean hasComment) {

        Request request;

        if (maxId.equals("")) {
            request = new Request.Builder()
                .url(Endpoints.getChannelFeed(context.getResources().getString(R.string.channel_id), page, "", context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }
        else {
            request = new Request.Builder()
                .url(Endpoints.getChannelFeed(context.getResources().getString(R.string.channel_id), page, maxId, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }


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
                // A new list is made per response, so concurrent page loads do not share results.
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

                        // The four branches cover every combination of having a video and having a
                        // non-null url. A missing part is passed as "" so the item never holds the
                        // text "null".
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

                        // The comment rules match the single-entry fetch: it is attached only when
                        // requested and present, and is null otherwise.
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

                        // total_comments is required whenever a comment was attached.
                        if (comment != null) {
                            item.setTotalComments(jsonObject.getString("total_comments"));
                        }

                        if (jsonObject.has("dimensions")) {
                            item.setHeight(jsonObject.getJSONObject("dimensions").getInt("height"));
                            item.setWidth(jsonObject.getJSONObject("dimensions").getInt("width"));

                            // The cast makes this floating-point division, so 1080 by 1920 gives
                            // 0.5625. A height of 0 yields Infinity, or NaN when the width is also
                            // 0, rather than an exception.
                            item.setRatio((double) item.getWidth()/item.getHeight());
                        }

                        socialFeedItems.add(item);
                    }

                    if (listener != null) {
                        // page is returned with the items so the receiver can place them even when
                        // responses arrive out of order.
                        listener.onSocialFeedFetched(socialFeedItems, page);
                    }
                }
                catch (JSONException e) {
                    // Any malformed entry drops the whole page. The error is reported only under
                    // the "all" crash-reporting setting.
                    e.printStackTrace();

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of channel blog posts. The URL includes the current network type from utils,
     * and the results come back through onSocialFeedFetched, just like the social feed.
     */
    public void fetchChannelBlog(final int page, boolean hasComment) {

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
                String json = response.body().string();

                response.body().close();

                JSONArray jsonArray;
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

                        // The video and url combinations follow the same rule as the feed: a null
                        // url or absent video becomes "".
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

                        // The comment rules are the same as for the feed: the first comment is
                        // attached only when hasComment is set and "first_comment" exists.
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

                        // total_comments is required only when a comment was attached.
                        if (comment != null) {
                            item.setTotalComments(jsonObject.getString("total_comments"));
                        }

                        if (jsonObject.has("dimensions")) {
                            item.setHeight(jsonObject.getJSONObject("dimensions").getInt("height"));
                            item.setWidth(jsonObject.getJSONObject("dimensions").getInt("width"));

                            // The same ratio rule applies here: width divided by height as a
                            // double, so 0 height gives Infinity or NaN.
                            item.setRatio((double) item.getWidth()/item.getHeight());
                        }

                        socialFeedItems.add(item);
                    }

                    if (listener != null) {
                        // Blog pages use the same callback as social feed pages, distinguished
                        // only by the receiver's own state and the page number.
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
}
