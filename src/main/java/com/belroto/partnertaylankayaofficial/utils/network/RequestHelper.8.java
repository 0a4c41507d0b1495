package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.upload.UploadVideoTask;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the channel's form-encoded POST calls and the image and video uploads. Every request is
 * sent with OkHttp's enqueue, so the callbacks below run on an OkHttp worker thread, not the
 * Android main thread. Listener methods are therefore called from that background thread.
 */
public class RequestHelper {

    Context context;

    OkHttpClient okHttpClient;
    Utils utils;

    RequestHelperListener listener;

    LocalStorage localStorage;

    String uploadedImageUrl;

    UploadVideoTask uploadVideoTask;
    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    public void saveChannelItemPurchase(final String name, String id, String price, String type, String data) {
        RequestBody formBody = null;
        // A "real" purchase also sends the purchaseData string. A "coin" purchase sends the same
        // fields without it.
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
        Request request = new Request.Builder()
                .url(Endpoints.saveChannelItemPurchase())
                .post(formBody)
                .build();

        // The listener is only told about a purchase when a response arrives. A network failure
        // gives no callback at all, only the optional crash report.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // An exception is sent to ACRA only when the stored crash-reporting setting is
                // exactly "all". An empty or missing setting, or any other value, keeps failures
                // silent apart from the logging done here.
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                        localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory. It must run before close(), because
                // the body cannot be read after it is closed.
                String res = response.body().string();

                response.body().close();

                try {
                    JSONObject json = new JSONObject(res);
                    // The result is driven by whichever of the keys "error" and "bonus" are
                    // present. JSONObject gives no fixed key order, so the purchase callback and
                    // the badge callback may arrive in either order. Other keys are ignored.
                    Iterator i = json.keys();
                    while (i.hasNext()) {
                        String key = (String) i.next();

                        switch (key) {
                            case "error":
                                // Success means the "error" field, read as a string, is exactly
                                // "false". Any other value reports the item as not added, under
                                // the same name that was passed in.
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
                            case "bonus":
                                if (listener != null) {
                                    // A "bonus" key is not enough on its own. The response must
                                    // also contain a "badge" object with an "image" field. If any
                                    // of these fields is missing, a JSONException ends the loop,
                                    // and keys not yet visited are skipped.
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
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveSurveyVote(String id, String option) {

        // The vote identifies both the device and the stored user. If no user is stored, the user
        // id and "nid" fall back to empty strings.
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
                String res = response.body().string();

                response.body().close();
                // The vote counts as successful when the raw response text contains "false"
                // anywhere, for example in "error":"false". The JSON is not parsed, and the
                // listener is only told on success.
                if (res.contains("false")) {
                    utils.getGoogleAnalytics().sendEventAnalytics("poll", "vote_successful");

                    if (listener != null) {
                        listener.onSurveyVoted();
                    }
                } else {
                    utils.getGoogleAnalytics().sendEventAnalytics("poll", "vote_failed");
                }
            }
        });
    }


    public void saveWallItem(String videoUrl, String imageUrl, String text, String token, String
            userId, String channelId) {
        RequestBody formBody = null;
        // When both an image and a video URL are given, only the image is posted. With neither, a
        // text-only post is sent.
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
                    // Both "error" and "id" must be present. A response without "id" throws before
                    // any listener call, even if "error" is "false".
                    String err = json.getString("error");
                    String id = json.getString("id");

                    if (err.equals("false")) {
                        if (listener != null) {
                            listener.onWallItemAdded(id);
                        }
                    } else {
                        // Of the error values, only "banned" is passed to the listener. Every
                        // other non-"false" value ends with no callback.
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

    public void savePostComment(String postId, String text, final String type, String tag) {
        Request request = null;
        // "wall" and "profile" comments go to the wall-comment endpoint and carry the channel id.
        // Every other type, "blog" included, goes to the feed-comment endpoint without a channel.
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
        if (request != null) {
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // Failures are counted by type for analytics. Any type other than wall,
                    // profile or blog is counted as "social_feed".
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

                    // As with votes, success is taken from the raw text containing "false". The
                    // listener is only called on success, and a failure response produces no
                    // callback.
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


                        if (listener != null) {
                            listener.onCommentItemAdded();
                        }
                    }
                }
            });
        }

    }

    /**
     * The type selects the endpoint and the name of the id field: "post", "id", "event" or
     * "comment". An unknown type builds no request, so nothing is sent. The item argument is sent
     * only for "feed".
     */
    public void like(String type, final String action, final String id, String item) {
        Request request = null;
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
            case "comment-feed":
                // Only the feed-comment like sends the access token. The other like types send
                // just the user id.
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
                        if (json.getString("error").equals("false")) {
                            // The local "<id>_like" marker changes only after the server confirms
                            // with error "false". For example, id "42" liked stores "42_like" =
                            // "liked", and unliking removes that key. Any other action leaves
                            // storage untouched.
                            if (action.equals("like")) {
                                localStorage.save(id + "_like", "liked");
                            } else if (action.equals("unlike")) {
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
     * This mirrors like(), but only supports "wall", "comment-wall" and "comment-feed". Any other
     * type sends nothing.
     */
    public void hate(String type, final String action, final String id) {
        Request request = null;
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
                        if (json.getString("error").equals("false")) {
                            // The "<id>_hate" marker follows the same rule as likes. It is saved
                            // on "hate" and removed on "unhate", only after the server returns
                            // error "false".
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
     * Only the wall and wall-comment deletes send the device id, while all three send the access
     * token. An unknown type sends nothing.
     */
    public void delete(String type, String id) {
        Request request = null;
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
                    // The body is closed without being read. onDeleteFinished fires for any HTTP
                    // response, error statuses included. It does not fire on a network failure.
                    response.body().close();

                    if (listener != null) {
                        listener.onDeleteFinished();
                    }
                }
            });
        }
    }

    /**
     * The content argument is a local file path. For "image" the file is posted as multipart field
     * "Filedata" with the name "img.jpg" and type image/jpeg. For "video" the upload is handed to
     * UploadVideoTask.
     */
    public void upload(final String type, String content) {
        MultipartBody requestBody;
        Request request;

        switch (type) {
            case "image":
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Filedata", "img.jpg", RequestBody.create(MEDIA_TYPE_JPEG, new File(content))).build();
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
                            String res = response.body().string();
                            response.body().close();

                            try {
                                JSONObject json = new JSONObject(res);

                                switch (type) {
                                    case "image":
                                        // The URL is stored only when the response arrives. Until
                                        // then, getUploadedImageUrl returns null or the URL from
                                        // an earlier upload.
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
            case "video":
                // Each video upload replaces the previous task. getUploadedVideoUrl then reflects
                // only the newest one.
                uploadVideoTask = new UploadVideoTask(context, content);
                uploadVideoTask.execute();
                break;
        }
    }
    /**
     * Returns null when no video upload has been started. Otherwise it returns whatever the
     * current UploadVideoTask reports as the uploaded id.
     */
    public String getUploadedVideoUrl() {
        if (uploadVideoTask != null) {
            return uploadVideoTask.getUploadedVideoId();
        }
        return null;
    }

    public String getUploadedImageUrl() {
        return uploadedImageUrl;
    }

    /**
     * Lets callers clear or override the stored image URL, for example by setting it to null
     * before the next post.
     */
    public void setUploadedImageUrl(String uploadedImageUrl) {
        this.uploadedImageUrl = uploadedImageUrl;
    }
}
