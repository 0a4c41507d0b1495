package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.Badge;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.models.Comment;
import com.belroto.partnertaylankayaofficial.models.EventTimelineItem;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.models.Wall;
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
 * Wraps the channel's network calls, parses each JSON reply into model objects and passes them to
 * the listener. The context, utils, localStorage and okHttpClient fields must be set before any
 * fetch method is called, because every method reads them. The listener may stay null, and then
 * results are dropped.
 */
public class RequestHelper {

    /* Dependencies */
    LocalStorage localStorage;
    Context context;
    Utils utils;

    OkHttpClient okHttpClient;
    RequestHelperListener listener;

    /**
     * Fetches comments of the feed post and notifies the listener.
     */
    public void fetchChannelFeedComments (String postId, String latestTimeStap) {
        Request request;
        // An empty timestamp selects the initial comments endpoint, and any other value asks for
        // comments after that timestamp. A null value throws NullPointerException here, before any
        // request is made.
        if (latestTimeStap.equals("")) {
            request = new Request.Builder()
                    .url(Endpoints.getChannelFeedCommentsInitial(postId, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        } else {
            request = new Request.Builder()
                    .url(Endpoints.getChannelFeedComments(postId, latestTimeStap, context.getResources().getString(R.string.language), context.getResources().getString(R.string.api_version))).build();
        }

        // enqueue runs the callbacks on an OkHttp background thread, so every listener method is
        // called off the main thread.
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

                // string() reads the whole body into memory and can only be read once, so the raw
                // text is kept for parsing.
                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    JSONObject jsonObj = new JSONObject(jsonRaw);
                    JSONArray arr = jsonObj.getJSONArray("comments");

                    String newTimeStamp = "";

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);

                        Comment.Normal item;
                        item = new Comment.Normal(entry.getString("id"),
                                entry.getString("post"),
                                entry.getString("comment"),
                                entry.getJSONObject("user").getString("id"),
                                entry.getJSONObject("user").getString("name"),
                                entry.getJSONObject("user").getString("avatar"),
                                entry.getString("sentAt"),
                                entry.getString("sentAtTs"),
                                null);

                        // Likes and hates stay strings, so a numeric JSON value is turned into its
                        // text, for example 5 becomes "5".
                        item.setLikes(entry.getString("likes"));
                        item.setHates(entry.getString("hates"));

                        if (entry.has("badge")) {
                            // The image value is compared with the text "null" because getString
                            // turns a JSON null into the string "null".
                            if (entry.getJSONObject("badge").has("image") && !entry.getJSONObject("badge").getString("image").equals("null")) {
                                JSONObject badgeJSON = entry.getJSONObject("user").getJSONObject("badge");
                                item.setBadge(new Badge(badgeJSON.getString("item"),
                                        badgeJSON.getString("expires"), badgeJSON.getString("image")));
                            }
                        }

                        // Both mention fields are set on every branch, so a comment without a
                        // mention always carries nulls.
                        if (entry.has("mention")) {
                            JSONObject mentionJson = entry.getJSONObject("mention");
                            item.mentionedUserId = mentionJson.getString("id");
                            item.mentionedUsername = mentionJson.getString("name");
                        } else {
                            item.mentionedUsername = null;
                            item.mentionedUserId = null;
                        }

                        // Only the last entry's sentAtTs becomes the cursor for the next call.
                        // When the array is empty the cursor stays "", so passing it back requests
                        // the initial page again.
                        if ((i+1) == arr.length()) {
                            newTimeStamp = entry.getString("sentAtTs");
                        }

                        mList.add(item);
                    }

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
                ArrayList<Object> mList = new ArrayList<>();

                String jsonRaw = response.body().string();
                response.body().close();

                try {
                    // This reply is a bare JSON array, not an object wrapping one.
                    JSONArray arr = new JSONArray(jsonRaw);

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);
                        // Every listed field is required. One entry missing any of them drops the
                        // whole page, because the listener call is after the loop.
                        mList.add(new EventTimelineItem(entry.getString("id"), entry.getString("name"),
                                entry.getString("description"), entry.getString("icon"),
                                entry.getString("iconURL"), entry.getString("start"), entry.getString("finish"),
                                entry.getString("likes"), entry.getString("startStr")));
                    }

                    if (listener != null) {
                        listener.onCalendarEventsFetched(mList);
                    }

                } catch (JSONException e) {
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
                    ArrayList<LeaderboardUser> mList = new ArrayList<>();

                    JSONObject jsonObj = new JSONObject(jsonRaw);

                    JSONArray leaderboardArray = jsonObj.getJSONArray("leaderboard");
                    // An empty leaderboard still reaches the error and user handling below, and
                    // may deliver an empty list.
                    if (leaderboardArray.length() > 0) {
                        for (int i = 0; i < leaderboardArray.length(); i++) {
                            JSONObject entry = leaderboardArray.getJSONObject(i);
                            LeaderboardUser item = new LeaderboardUser();
                            item.setUserId(entry.getString("id"));
                            item.setAvatar(entry.getString("avatar"));
                            item.setName(entry.getString("name"));
                            item.setPoint(entry.getString("points"));
                            // Position is 1-based and counts only within this response. Page 2's
                            // first entry also gets position 1, because the page number is not
                            // added.
                            item.setPosition(i+1);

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

                    // The listener is notified only when "error" is exactly the string "false". If
                    // the key is missing, a JSONException is thrown and only the crash path runs.
                    // Users parsed above are discarded in both cases.
                    if (jsonObj.getString("error").equals("false")) {
                        if (jsonObj.has("user")) {
                            JSONObject userObj = jsonObj.getJSONObject("user");
                            // Only the points, avatar and name keys are stored, and all other user
                            // keys are ignored. getInt throws if points is not numeric, and that
                            // skips the listener call.
                            Iterator<String> keys = userObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                switch (key) {
                                    case "points":
                                        // Points are stored per period. For example, period
                                        // "weekly" saves under "user_points_weekly". period is
                                        // final so this inner class can read it.
                                        localStorage.save("user_points_" + period, userObj.getInt(key));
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

                        // The cached user values are saved before the list is delivered, so the
                        // listener can already read them from localStorage.
                        if (listener != null) {
                            listener.onTimelineFetched(mList);
                        }
                    }

                } catch (JSONException e) {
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
                    JSONObject jsonObj = new JSONObject(jsonRaw);

                    if (listener != null) {
                        // Both status and sentAt must be present, or the listener is not called.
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
                // A non-2xx reply throws IOException from inside the callback. The listener is not
                // called, and the ACRA check in onFailure does not run for it.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                String jsonRaw = response.body().string();
                response.body().close();

                ArrayList<ChannelItems> mList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(jsonRaw);
                    JSONArray itemsArr = jsonObject.getJSONArray("items");

                    for (int i = 0; i < itemsArr.length(); i++) {
                        JSONObject item = itemsArr.getJSONObject(i);
                        ChannelItems mItem = new ChannelItems(item.getString("cost"),
                                item.getString("currency"), item.getString("image"),
                                item.getString("id"), item.getString("name"),
                                item.getString("status"));

                        mList.add(mItem);
                    }

                    if (listener != null) {
                        listener.onChannelItemsFetched(mList);
                    }

                } catch (Exception e) {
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

                    Comment.Normal firstComment = null;
                    // If it flagged as fetch comment, fetch first comment
                    if (fetchComment) {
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

                    String authorId = "";
                    String authorAvatar = "";
                    String authorName = "";

                    /* Author fields stay empty when the post has no user */
                    if (jsonObj.has("user")) {
                        authorId = jsonObj.getJSONObject("user").getString("id");
                        authorAvatar = jsonObj.getJSONObject("user").getString("avatar");
                        authorName = jsonObj.getJSONObject("user").getString("name");
                    }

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
                        if (videoObj.has("id")) {
                            // The id goes into two maps: videoObjectsString under "id" and
                            // paramsObject under "videoid".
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
                        // The video flag and the video object are both set, and only here. Posts
                        // without a usable video keep the Wall.Normal defaults.
                        wall.setVideo(true);
                        wall.setVideo(video);
                    }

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

                    if (jsonObj.has("dimensions")) {
                        wall.setHeight(jsonObj.getJSONObject("dimensions").getInt("height"));
                        wall.setWidth(jsonObj.getJSONObject("dimensions").getInt("width"));
                        // The ratio is width divided by height as doubles, for example 1280 / 720
                        // ≈ 1.78. A height of 0 gives Infinity, or NaN when the width is also 0,
                        // instead of an exception.
                        wall.setRatio((double) wall.getWidth() / (double) wall.getHeight());
                    }

                    // total_comments is read only when a first comment was built. It is then
                    // required, and its absence drops the post.
                    if (firstComment != null) {
                        wall.setTotalComments(jsonObj.getString("total_comments"));
                    }

                    if (jsonObj.has("pinned")) {
                        wall.setPinned(true);
                        wall.setPinnedString(jsonObj.getString("pinned"));
                        // When pinned is "ad", a sponsored object with redirection, click and view
                        // is required. "partner" clears sponsored, and any other pinned value
                        // leaves it unchanged while still marking the post pinned.
                        if (jsonObj.getString("pinned").equals("ad")) {
                            wall.setRedirection(jsonObj.getJSONObject("sponsored").getString("redirection"));
                            wall.setClick(jsonObj.getJSONObject("sponsored").getString("click"));
                            wall.setView(jsonObj.getJSONObject("sponsored").getString("view"));
                            wall.setSponsored(true);
                        } else if (jsonObj.getString("pinned").equals("partner")) {
                            wall.setSponsored(false);
                        }
                    }

                    // Only the presence of the key counts. Its value is not read, so even false
                    // marks the post as liked by the partner.
                    if (jsonObj.has("liked_by_channel_owner")) {
                        wall.setLikedByPartner(true);
                    }

                    // The listener receives the post only after every optional part above has
                    // parsed. Any JSONException drops the whole post.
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
}
