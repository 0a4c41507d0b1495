package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.Badge;
import com.belroto.partnertaylankayaofficial.models.Comment;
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
 * Helper class for Request operations
 */
public class RequestHelper
{
    /**
     * Application context
     */
    Context context;

    /**
     * Okhttp Client
     */
    OkHttpClient okHttpClient;

    /**
     * Local Storage
     */
    LocalStorage localStorage;

    /**
     * Global Utils
     */
    Utils utils;

    /**
     * Helper Event Listener
     */
    RequestHelperListener listener;

    /**
     * Fetches Wall posts of Channel
     *
     * @param offsetTs   Last OffsetTs returned in previous responses
     * @param comments   Parse first comments of posts
     * @param offline    Flag passed on to the listener
     */
    public void fetchChannelWall(String offsetTs, final boolean comments, final boolean offline)
    {
        final Request request;

        // An empty offsetTs selects the first-page endpoint, and later pages pass the previous
        // lastTs back. A null offsetTs throws here before any request is built.
        if (offsetTs.equals(""))
        {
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

        // The callbacks run on an OkHttp background thread, so the listener is called off the main
        // thread and has to move any UI work there itself.
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException exception)
            {
                // Failures are reported only when the stored crash-reporting setting is exactly
                // "all". An empty or any other value drops the error silently, and the listener is
                // never told that the fetch failed.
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
                // string() reads the whole body into memory and can be called only once. Parsing
                // must therefore use cacheStr and not the body.
                String cacheStr = response.body().string();
                response.body().close();

                // Any missing required key in any post throws JSONException and discards the whole
                // page, including the posts parsed before it. The listener is not called in that
                // case.
                try
                {
                    JSONObject result = new JSONObject(cacheStr);
                    JSONArray array = result.getJSONArray("posts");

                    // This stays "" when "posts" is empty. The caller then sends "" back as
                    // offsetTs, which asks for the first page again.
                    String lastTs = "";

                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        Comment.Normal tmpComment = null;

                        // When comments is false, a post's first_comment is ignored even if
                        // present, and total_comments is not read further down.
                        if (comments)
                        {
                            if (object.has("first_comment"))
                            {
                                JSONObject comment = object.getJSONObject("first_comment");
                                JSONObject commentUser = comment.getJSONObject("user");
                                // The first comment arrives without its own id or post id, so
                                // those two fields are empty strings.
                                tmpComment = new Comment.Normal(
                                    "", "", comment.getString("comment"),
                                    commentUser.getString("id"), commentUser.getString("name"), commentUser.getString("avatar"),
                                    comment.getString("sentAt"), comment.getString("sentAtTs"), null
                                );

                                if (commentUser.has("badge"))
                                {
                                    if (commentUser.getJSONObject("badge").has("image"))
                                    {
                                        // The server may send the text "null" as the image value,
                                        // and getString returns it as that literal string, so it
                                        // is compared as text.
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

                        // getString turns JSON numbers into text, so numeric likes or hates come
                        // through as strings such as "12". Each key here must exist, or the page
                        // fails.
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

                        if (object.has("video"))
                        {
                            // get throws if the video object has no "id" key. A number id never
                            // equals "", so only an empty string id skips the video.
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

                                // The flag and the video object are set together, and only when a
                                // non-empty video id was found.
                                tmp.setVideo(true);
                                tmp.setVideo(tmpVideo);
                            }
                        }

                        if (object.has("user"))
                        {
                            if (object.has("badge"))
                            {
                                if (object.getJSONObject("badge").has("image"))
                                {
                                    if (!object.getJSONObject("badge").getString("image").equals("null"))
                                    {
                                        // The condition checks the badge on the post itself, but
                                        // the values are read from the user's badge.
                                        JSONObject badgeObj = object.getJSONObject("user").getJSONObject("badge");
                                        Badge badge = new Badge(badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image"));
                                        tmp.setBadge(badge);
                                    }
                                }
                            }
                        }

                        if (object.has("dimensions"))
                        {
                            // Height and width are stored first because the ratio reads them back
                            // through the getters. For example, 1280 wide and 720 high gives a
                            // ratio of about 1.78. The division is done in double, so a height of
                            // 0 gives Infinity, not an exception.
                            tmp.setHeight(object.getJSONObject("dimensions").getInt("height"));
                            tmp.setWidth(object.getJSONObject("dimensions").getInt("width"));
                            tmp.setRatio((double) tmp.getWidth() / tmp.getHeight());
                        }

                        // total_comments is required only for posts whose first comment was
                        // parsed. Other posts never read it.
                        if (tmpComment != null)
                        {
                            tmp.setTotalComments(object.getString("total_comments"));
                        }

                        // Pinned posts are honoured only on the first page. The same post on a
                        // later page is treated as a normal post.
                        if (offsetTs.equals(""))
                        {
                            if (object.has("pinned"))
                            {
                                tmp.setPinned(true);

                                tmp.setPinnedString(object.getString("pinned"));

                                // An "ad" pin requires a "sponsored" object with redirection,
                                // click and view. Without it the whole page fails. Pin values
                                // other than "ad" and "partner" set pinned but leave sponsored
                                // untouched.
                                if (object.getString("pinned").equals("ad"))
                                {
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

                        // Only the key's presence counts. A false value still marks the post as
                        // liked by the partner.
                        if (object.has("liked_by_channel_owner"))
                        {
                            tmp.setLikedByPartner(true);
                        }

                        // Only the last post's sentAtTs is kept. It becomes the offset for the
                        // next page, so the server order of the posts decides which timestamp that
                        // is.
                        lastTs = (i + 1 == array.length()) ? object.getString("sentAtTs") : lastTs;

                        objects.add(tmp);
                    }

                    // "share" is required on this endpoint. If it is missing, the page is
                    // discarded even after every post parsed.
                    JSONObject share = result.getJSONObject("share");
                    Iterator<String> stringIterator = share.keys();
                    while (stringIterator.hasNext())
                    {
                        String key = stringIterator.next();
                        // Each share value is stored under "settings.wall.share." plus its key.
                        // For example, the key "text" is saved as "settings.wall.share.text".
                        localStorage.save("settings.wall.share." + key, share.getString(key));
                        localStorage.save("settings.wall.share." + key, share.getString(key));
                    }

                    // Without a listener the parsed page and the saved share settings are the only
                    // effects.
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
        // The request works the same way as the channel wall. An empty offsetTs fetches the first
        // page, and a null offsetTs throws here.
        final Request request;

        if (offsetTs.equals(""))
        {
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
                ArrayList<Object> objects = new ArrayList<>();
                // The body is read once into memory and then closed, as on the channel wall.
                String cacheStr = response.body().string();
                response.body().close();

                try
                {
                    JSONObject result = new JSONObject(cacheStr);
                    // This stays "" when "posts" is missing or empty, so the next call with it
                    // starts again from the first page.
                    String lastTs = "";

                    // Unlike the channel wall, a missing "posts" key gives an empty list instead
                    // of an error.
                    if (result.has("posts"))
                    {
                        JSONArray array = result.getJSONArray("posts");

                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            Comment.Normal tmpComment = null;

                            // Comments are parsed as on the channel wall, and only when requested.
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
                                            // The literal text "null" marks a badge without an
                                            // image.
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

                            if (object.has("video"))
                            {
                                // get throws if "id" is absent. A non-string id is never equal to
                                // "", so the video is kept.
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
                                if (object.has("badge"))
                                {
                                    if (object.getJSONObject("badge").has("image"))
                                    {
                                        // The check uses the post's badge, while the values are
                                        // taken from the user's badge.
                                        if (!object.getJSONObject("badge").getString("image").equals("null"))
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
                                // The ratio is width over height in double, for example 1080 by
                                // 1920 gives 0.5625. It depends on the two setters above running
                                // first.
                                tmp.setRatio((double) tmp.getWidth() / tmp.getHeight());
                            }

                            // total_comments is read only when a first comment was parsed.
                            if (tmpComment != null)
                            {
                                tmp.setTotalComments(object.getString("total_comments"));
                            }

                            // This wall has no pinned or sponsored handling. Presence of the key
                            // alone marks the post as liked by the partner.
                            if (object.has("liked_by_channel_owner"))
                            {
                                tmp.setLikedByPartner(true);
                            }

                            // The offset for the next page is the sentAtTs of the last post in
                            // this response.
                            lastTs = (i + 1 == array.length()) ? object.getString("sentAtTs") : lastTs;

                            objects.add(tmp);
                        }
                    }

                    // Share settings are optional here, and existing stored values are kept when
                    // the key is absent.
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

                    // Called on the OkHttp thread with possibly zero posts.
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
        final Request request;

        // An empty offsetTs loads the first page of comments, and a null offsetTs throws here.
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
                // The body can be read only once, so it is buffered before parsing.
                response.body().close();

                // One malformed comment discards the whole page, and the listener is not called.
                try
                {
                    JSONObject result = new JSONObject(cacheStr);
                    // "comments" is required. An empty array still reaches the listener with an
                    // empty lastTs.
                    JSONArray array = result.getJSONArray("comments");

                    String lastTs = "";

                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        // Unlike first comments on posts, these carry their own id and post id.
                        // The user object and every field listed here are required.
                        Comment.Normal tmp = new Comment.Normal(
                            object.getString("id"), object.getString("post"), object.getString("comment"),
                            object.getJSONObject("user").getString("id"),
                            object.getJSONObject("user").getString("name"),
                            object.getJSONObject("user").getString("avatar"),
                            object.getString("sentAt"), object.getString("sentAtTs"), null
                        );

                        // Likes and hates come through as strings even when the server sends
                        // numbers.
                        tmp.setLikes(object.getString("likes"));
                        tmp.setHates(object.getString("hates"));

                        if (object.has("badge"))
                        {
                            if (object.getJSONObject("badge").has("image"))
                            {
                                if (!object.getJSONObject("badge").getString("image").equals("null"))
                                {
                                    // The presence check looks at the comment's badge, while the
                                    // values are taken from its user's badge.
                                    JSONObject badgeObj = object.getJSONObject("user").getJSONObject("badge");
                                    Badge badge = new Badge(badgeObj.getString("item"), badgeObj.getString("expires"), badgeObj.getString("image"));
                                    tmp.setBadge(badge);
                                }
                            }
                        }

                        // Without a mention both fields are cleared, so a reused comment object
                        // never keeps an old mention.
                        if (object.has("mention"))
                        {
                            JSONObject mention = object.getJSONObject("mention");
                            tmp.mentionedUserId = mention.getString("id");
                            tmp.mentionedUsername = mention.getString("name");
                        }
                        else
                        {
                            // Both mention fields are set to null together, so checking either one
                            // is enough to tell whether a comment has a mention.
                            tmp.mentionedUsername = null;
                            tmp.mentionedUserId = null;
                        }

                        // Only the last comment's sentAtTs becomes the offset for loading more.
                        lastTs = (i + 1 == array.length()) ? object.getString("sentAtTs") : lastTs;
                        objects.add(tmp);
                    }

                    if (listener != null)
                    {
                        // Comments use their own listener callback and carry no offline flag.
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
}
