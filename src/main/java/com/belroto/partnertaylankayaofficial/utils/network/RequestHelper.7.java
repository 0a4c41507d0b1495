package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.Badge;
import com.belroto.partnertaylankayaofficial.models.CrossPromotion;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.models.Profile;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the channel's user, auth and cross-promotion endpoints; every call is asynchronous through
 * OkHttp, so all results arrive on OkHttp's background thread and go either into localStorage or
 * to the listener.
 */
public class RequestHelper {

    OkHttpClient okHttpClient;

    Context context;

    Utils utils;

    RequestHelperListener listener;
    LocalStorage localStorage;

    /**
     * Fetches the signed-in user and writes the fields into localStorage instead of returning
     * them; the listener is never called here, so callers must read the stored keys afterwards.
     */
    public void fetchAppUser(String userId) {

        Request request = new Request.Builder()
                .url(Endpoints.getUser(context.getResources().getString(R.string.channel_id),
                        userId,
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are reported to ACRA only when the setting equals "all"; an empty or
                // any other value drops the error silently, so the outer empty check changes
                // nothing beyond the inner one.
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Throwing from onResponse bypasses the JSON try block below, so a non-2xx reply
                // is neither parsed nor sent to ACRA.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                // The body can be read only once; it is copied to a String before closing so the
                // JSON parsing below works on the copy.
                String responseBody = response.body().string();
                response.body().close();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // These three getString calls throw if a key is absent, and the catch then
                    // skips every later save, including the banned flags and points.
                    localStorage.save("belroto_user_avatar", jsonObject.getString("avatar"));
                    localStorage.save("belroto_user_name", jsonObject.getString("name"));
                    localStorage.save("belroto_user_balance", jsonObject.getString("balance"));
                    // An existing facebook_id is kept unless it is empty or "1", so the server
                    // value only fills in a missing or "1" entry.
                    if (localStorage.getString("facebook_id", "").equals("") || localStorage.getString("facebook_id", "").equals("1")) {
                        localStorage.save("facebook_id", jsonObject.getString("facebookId"));
                    }

                    // A badge whose image is the literal text "null" counts as no badge, and the
                    // stored badge is removed rather than left stale.
                    if (jsonObject.has("badge") && jsonObject.getJSONObject("badge").has("image") && !jsonObject.getJSONObject("badge").getString("image").equals("null")) {
                        JSONObject badge = jsonObject.getJSONObject("badge");
                        localStorage.save("belroto_user_badge", badge.getString("image"));
                    } else {
                        localStorage.remove("belroto_user_badge");
                    }

                    //Banned checker
                    JSONObject bannedConfig = jsonObject.getJSONObject("banned");
                    // One storage key per banned entry, e.g. key "chat" with value "1" is saved as
                    // "belroto_chat_banned_status" = "1". A missing "banned" object throws and
                    // skips the points below.
                    Iterator<String> iterator = bannedConfig.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = bannedConfig.getString(key);
                        localStorage.save("belroto_" + key + "_banned_status", value);
                    }

                    // Each points period is saved only when present, so an absent period keeps
                    // whatever value was stored before.
                    if (jsonObject.has("points")) {
                        if (jsonObject.getJSONObject("points").has("all")) {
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
     * Same request as fetchAppUser, but nothing is stored; the parsed Profile goes to the listener
     * instead.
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
                    throw new IOException("Unexpected code " + response);
                }

                String responseBody = response.body().string();
                response.body().close();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    String avatar = jsonObject.getString("avatar");
                    String name = jsonObject.getString("name");
                    // balance arrives as text and must parse as an int; a non-numeric value
                    // throws, ends in the catch, and the listener is not called.
                    int balance = Integer.parseInt(jsonObject.getString("balance"));
                    // Weekly points default to 0 when the response has no points.week.
                    int weekPoints = 0;

                    if (jsonObject.has("points") && jsonObject.getJSONObject("points").has("week")) {
                        weekPoints = jsonObject.getJSONObject("points").getInt("week");
                    }

                    if (listener != null) {
                        listener.onProfileFetched(new Profile(avatar, name, balance, weekPoints));
                    }
                } catch (Exception e) {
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
     * Loads the recommended apps for the "android" platform; network failures are ignored
     * entirely.
     */
    public void fetchCrossPromotions() {
        Request request = new Request.Builder()
                .url(Endpoints.getChannelRecommendedApps(context.getResources().getString(R.string.channel_id),
                        "android",
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There is no isSuccessful check here, so an error body is parsed like a normal
                // one and usually ends in the JSONException catch.
                String responseBody = response.body().string();
                response.body().close();

                ArrayList<CrossPromotion> crossPromotions = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(responseBody);

                    // One missing field in any entry aborts the whole list, and the listener then
                    // receives nothing, not even the entries parsed before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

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

                    if (listener != null) {
                        listener.onCrossPromotionFetched(crossPromotions);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends Twitter credentials with the device id and channel to the shared auth endpoint; the
     * reply is handled like the Google and Facebook variants, except that id and accessToken are
     * not copied onto the LeaderboardUser.
     */
    public void saveTwitterUserAuth(String accessToken, String accessSecret) {

        FormBody requestBody = new FormBody.Builder()
                .add("channel", context.getResources().getString(R.string.channel_id))
                .add("device", utils.getAndroidSecureId())
                .add("platform", "android")
                .add("service", "twitter")
                .add("accessToken", accessToken)
                .add("accessSecret", accessSecret)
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

                // This callback has no isSuccessful check; a failed reply is parsed as JSON and
                // usually ends in the catch.
                String responseBody = response.body().string();
                response.body().close();

                try {
                    LeaderboardUser leaderboardUser = new LeaderboardUser();

                    JSONObject jsonObject = new JSONObject(responseBody);

                    // The error flag is compared as text, so only the exact string "false" counts
                    // as success; anything else skips all saving and the listener.
                    if (jsonObject.getString("error").equals("false")) {

                        // Only keys present in "user" are processed, so a field the server omits
                        // keeps its previous stored value, apart from the badge, which is cleared
                        // below.
                        Iterator<String> iterator = jsonObject.getJSONObject("user").keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();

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
                                    // Same rule as in fetchAppUser: only an empty or "1"
                                    // facebook_id is replaced.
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

                        // Clears the stored badge when the user object has none, so a badge from
                        // an earlier login does not linger.
                        if (!jsonObject.getJSONObject("user").has("badge")) {
                            localStorage.remove("belroto_user_badge");
                            leaderboardUser.setBadge(null);
                        }

                        // The listener is called only on success; on error "true" or a JSON
                        // exception the caller gets no callback.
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
     * Google variant of the auth save; unlike Twitter it also sets userId and accessToken on the
     * LeaderboardUser passed to the listener.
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

                LeaderboardUser leaderboardUser = new LeaderboardUser();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // The user iterator is taken before the error check, so a reply without a
                    // "user" object throws and is reported even when error is not "false".
                    Iterator<String> iterator = jsonObject.getJSONObject("user").keys();

                    // Success requires the text "false" exactly; any other value skips saving and
                    // the listener.
                    if (jsonObject.getString("error").equals("false")) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            switch (key) {
                                case "id":
                                    localStorage.save("belroto_user_id", jsonObject.getJSONObject("user").getString(key));
                                    // Storage and the returned LeaderboardUser get the same id, so
                                    // the listener sees what was just saved.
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

                        // Without a badge key, both the stored badge and the returned user's badge
                        // are cleared.
                        if (!jsonObject.getJSONObject("user").has("badge")) {
                            localStorage.remove("belroto_user_badge");
                            leaderboardUser.setBadge(null);
                        }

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
     * Facebook variant of the auth save; the stored facebook_id is still only replaced when empty
     * or "1".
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

                LeaderboardUser leaderboardUser = new LeaderboardUser();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // As in the Google variant, a missing "user" object throws before the error
                    // flag is read.
                    Iterator<String> iterator = jsonObject.getJSONObject("user").keys();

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

                        if (listener != null) {
                            listener.onUserSaved(leaderboardUser);
                        }
                    }
                } catch (JSONException e) {
                    // Unlike the other two auth calls, this catch prints no stack trace; the error
                    // is only reported when the crash setting is "all".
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
