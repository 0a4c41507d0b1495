package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.SurveyItem;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network request methods: each one builds a request, sends it asynchronously,
 * parses the JSON reply and passes the result to the listener.
 */
public class RequestHelper {

    Context context;
    LocalStorage localStorage;
    Utils utils;
    RequestHelperListener listener;
    OkHttpClient okHttpClient;
    long start;
    long end;
    long total;

    /**
     * Fetches the channel's current poll, caches its fields in local storage and passes the
     * options, with percentages, to the listener.
     */
    public void fetchChannelPoll() {

        Request request = new Request.Builder()
                .url(Endpoints.getChannelPoll(
                        context.getResources().getString(R.string.channel_id),
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version)
                ))
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Crash reports are sent only when the stored setting is exactly "all". Any other
                // value, or a missing setting, drops the exception silently. The same rule guards
                // every reporting call in this class.
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read fully into a string before parsing. Any parse failure below is
                // caught and reported instead of reaching OkHttp.
                final String myResponse = response.body().string();
                response.body().close();

                ArrayList<Object> mList = new ArrayList<>();
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(myResponse);

                    // A reply carrying an "error" key marks the poll as absent. It leaves the
                    // earlier stored poll fields in place and yields no options.
                    if (!jsonObject.has("error")) {

                        localStorage.save("settings.poll", "true");
                        if (jsonObject.has("image")) {
                            localStorage.save("settings.poll.image", jsonObject.getString("image"));
                        } else {
                            localStorage.save("settings.poll.image", "");
                        }
                        localStorage.save("settings.poll.successMessage", jsonObject.optString("successMessage", ""));
                        // startedAt is read with getString, so a reply without it throws here. The
                        // whole poll is then dropped and reported.
                        localStorage.save("settings.poll.time", jsonObject.getString("startedAt"));

                        // Every top-level key except "options" is stored verbatim under
                        // settings.poll.<key>. This is how the vote total used below reaches
                        // storage, and it overwrites the image and successMessage saved above
                        // whenever the reply contains them.
                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.equals("options")) {
                                JSONArray dataArray = jsonObject.getJSONArray("options");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject childArray = dataArray.getJSONObject(i);

                                    SurveyItem surveyItem = new SurveyItem(
                                            childArray.getString("id"),
                                            childArray.getString("label"),
                                            childArray.optString("votes", "0"),
                                            childArray.optString("image", ""));

                                    // An option is marked as the user's choice when its id matches
                                    // the id stored for this poll. Its image is kept under a key
                                    // that is also per poll.
                                    if (surveyItem.getId().equals(localStorage.getString("survey_voted_" + jsonObject.getString("id"), ""))) {
                                        surveyItem.setStatus(true);
                                        if (!surveyItem.getImage().equals("")) {
                                            localStorage.save("survey_voted_image_" + jsonObject.getString("id"), surveyItem.getImage());
                                        }
                                    }

                                    mList.add(surveyItem);
                                }

                            } else {
                                localStorage.save("settings.poll." + key, jsonObject.getString(key));
                            }
                        }
                    } else {
                        localStorage.save("settings.poll", "false");
                    }

                    // Turns the poll's total vote count into the size of one percent, so that
                    // votes divided by it gives a percentage. For example, a total of 200 gives
                    // 2.0, and an option with 50 votes then gets 25. The total is read from
                    // storage, where the key loop above saved it as settings.poll.votes.
                    double optvotes = Double.parseDouble(localStorage.getString("settings.poll.votes", "0")) / 100;
                    int p;
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i) instanceof SurveyItem) {
                            p = (int) (Double.parseDouble(((SurveyItem) mList.get(i)).getVotes()) / optvotes);
                            ((SurveyItem) mList.get(i)).setPercentage(p);
                        }

                        // The listener fires only on the last index, once every item has its
                        // percentage. An empty option list, including the error branch, therefore
                        // never reaches the listener.
                        if (i + 1 == mList.size()) {
                            if (listener != null)
                                listener.onSurveyRefresh(mList);
                        }
                    }

                } catch (Exception ex) {
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    /**
     * Requests one item of the channel's videos, ordered by last week's views descending.
     */
    public void fetchWeeklyMostWatched() {

        // Each fetch gets a new playlist, so the listener never receives items from an earlier
        // reply.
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

                final String myResponse = response.body().string();
                response.body().close();

                JSONArray dataArray;
                JSONObject childArray;

                try {
                    // The reply must be a bare JSON array. A missing field in any entry discards
                    // the entire list.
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
     * Builds a playlist of videos similar to the given one and passes it to
     * onSimilarVideosFetched.
     */
    public void fetchVideoSimilars(final Item.Video video, final boolean firstLocationShift, final boolean checkPlayNow) {

        final Item.Playlist similarVideos = new Item.Playlist();
        // With firstLocationShift the given video itself is placed first in the result, ahead of
        // the similar videos.
        if (firstLocationShift) {
            // checkPlayNow swaps the caller's own video thumbnail for its "thumbnailS" value. The
            // change is visible to whoever holds that object.
            if (checkPlayNow) {
                video.videoObjectsString.put("thumbnail", video.videoObjectsString.get("thumbnailS"));
            }
            similarVideos.objects.add(video);
        }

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

                // A non-2xx reply stops here before the body is read. The listener is not called
                // for it.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                final String myResponse = response.body().string();
                response.body().close();
                JSONArray dataArray;
                JSONObject childArray;

                try {
                    dataArray = new JSONArray(myResponse);

                    for (int i = 0; i < dataArray.length(); i++) {

                        childArray = dataArray.getJSONObject(i);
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
                    ex.printStackTrace();
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }

    public void fetchSearchedVideoDetails(String query) {

        String filteredTerm = null;
        try {
            // If the encoding fails, filteredTerm stays null and the request is still built with
            // it.
            filteredTerm = URLEncoder.encode(query, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                ACRA.getErrorReporter().handleException(ex);
            }
        }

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
                // Search failures and completions are both sent to analytics as "search" events.
                // Parse errors after a completed search are not counted as failures.
                utils.getGoogleAnalytics().sendEventAnalytics("search", "search_failed");
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                final String myResponse = response.body().string();
                response.body().close();

                // The completion event is sent before parsing, so it is counted even when the
                // results fail to parse.
                utils.getGoogleAnalytics().sendEventAnalytics("search", "search_completed");

                try {
                    JSONObject jsonObject = new JSONObject(myResponse);

                    // Search results are wrapped in an object under "results", unlike the other
                    // list replies, which are bare arrays.
                    JSONArray dataArray = jsonObject.getJSONArray("results");

                    final Item.Playlist searchedVideos = new Item.Playlist();

                    for (int i = 0; i < dataArray.length(); i++) {
                        Item.Video video = new Item.Video();
                        video.videoObjectsString.put("id", dataArray.getJSONObject(i).getString("id"));
                        video.videoObjectsString.put("title", dataArray.getJSONObject(i).getString("title"));
                        video.videoObjectsString.put("thumbnail", dataArray.getJSONObject(i).getString("thumbnail"));
                        video.videoObjectsString.put("date", dataArray.getJSONObject(i).getString("date"));
                        video.videoObjectsString.put("duration", dataArray.getJSONObject(i).getString("duration"));
                        searchedVideos.objects.add(video);
                    }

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
     * The order and count are passed to the endpoint unchanged. The listener gets every entry the
     * reply contains.
     */
    public void fetchWidgetListData(String orderType, int listCount) {
        final Item.Playlist moreVideos = new Item.Playlist();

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

                final String myResponse = response.body().string();
                response.body().close();

                JSONArray dataArray;
                JSONObject childArray;

                try {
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
     * Fetches a playlist by its id. The id is handed back to the listener so that callers can
     * match replies to requests.
     */
    public void fetchUserListData(final String playlistInitial) {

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

                final String myResponse = response.body().string();
                response.body().close();

                JSONArray dataArray;
                JSONObject childObject, childArray;

                try {
                    childObject = new JSONObject(myResponse);
                    // A reply missing "name" or "next" throws, so no videos are delivered for it.
                    moreVideos.playlistObjects.put("title", childObject.getString("name"));
                    moreVideos.playlistObjects.put("next", childObject.getString("next"));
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
     * Fetches full details for one video and reports how long the fetch and parse took.
     */
    public void fetchVideoDetails(Item.Video video) {
        // start is a shared field. Overlapping calls overwrite it, and each reply then measures
        // from the latest start.
        start = Calendar.getInstance().getTimeInMillis();

        Request request = new Request.Builder()
                .url(Endpoints.getChannelVideo(
                        video.videoObjectsString.get("id"),
                        context.getResources().getString(R.string.language),
                        context.getResources().getString(R.string.api_version),
                        utils.getDeviceType()
                ))
                .build();

        // The id is captured so that the failure callbacks can name the video that failed.
        final String videoid = video.videoObjectsString.get("id");

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and parse failures go to separate listener methods. A non-2xx
                // reply reaches neither of them.
                if (listener != null) {
                    listener.onVideoDataReadFailed(videoid);
                }
                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                final String myResponse = response.body().string();
                response.body().close();

                try {

						final Item.Video details = new Item.Video();
						JSONObject childObject;

						// The reply is parsed again from the string whenever the code needs to
						// step back to the root object after reading a nested one.
						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("adcatid", childObject.getString("adcatid"));
						details.videoObjectsString.put("addDate", childObject.getString("addDate"));
						details.videoObjectsString.put("catId", childObject.getString("catId"));

						// These counters come from the nested "count" object.
						childObject = childObject.getJSONObject("count");
						details.videoObjectsString.put("comments", childObject.getString("comments"));
						details.videoObjectsString.put("likes", childObject.getString("likes"));
						details.videoObjectsString.put("views", childObject.getString("views"));

						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("description", childObject.getString("description"));
						details.videoObjectsString.put("duration", childObject.getString("durationFormatted"));
						details.videoObjectsString.put("id", childObject.getString("id"));

						// Every listed ad and tracking parameter is required. A single missing key
						// fails the whole video parse.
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

						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("shareUrl", childObject.getString("shareUrl"));

						childObject = childObject.getJSONObject("streaming");
						details.videoObjectsString.put("method", childObject.getString("method"));
						// A "dash" stream has only "url". Other methods must also carry "urlHD".
						if (details.videoObjectsString.get("method").equals("dash"))
							details.videoObjectsString.put("url", childObject.getString("url"));
						else {
							details.videoObjectsString.put("url", childObject.getString("url"));
							details.videoObjectsString.put("urlHD", childObject.getString("urlHD"));
						}

						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("thumbnailB", childObject.getString("thumbnailB"));
						details.videoObjectsString.put("thumbnailS", childObject.getString("thumbnailS"));
						details.videoObjectsString.put("title", childObject.getString("title"));

						childObject = childObject.getJSONObject("user");
						details.userObject.put("id", childObject.getString("id"));
						details.userObject.put("name", childObject.getString("name"));
						details.userObject.put("picture", childObject.getString("picture"));
						details.userObject.put("videoCount", childObject.getString("videoCount"));
						details.userObject.put("viewCount", childObject.getString("viewCount"));

						childObject = new JSONObject(myResponse);
						details.videoObjectsString.put("videoUrl", childObject.getString("videoUrl"));
						// This records the value total holds before it is updated below.
						details.paramsObject.put("loadtime", "" + total);

						end = Calendar.getInstance().getTimeInMillis();
						// Elapsed milliseconds from request creation to the end of parsing. For
						// example, a start of 1000 and an end of 1350 give 350.
						total = (end - start);

						if (listener != null)
							listener.onVideoDataFetched(details, total);

                } catch (Exception ex) {
                    // The parse-failure callback is skipped when the video had no id.
                    if (videoid != null) {
                        if (listener != null) {
                            listener.onVideoDataParseFailed(videoid);
                        }
                    }

                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        });
    }
}
