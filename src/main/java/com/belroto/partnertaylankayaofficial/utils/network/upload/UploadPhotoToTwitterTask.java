/*
 * Chains two asynchronous calls: the upload runs first, and only its success callback starts the
 * status update, which carries the returned media id string. The status goes through the
 * StatusesService passed in, whichever media service did the upload. Each path through execute
 * sends one analytics event for the share, either successful or fail. The early return on a
 * missing file is one of those paths.
 */
package com.belroto.partnertaylankayaofficial.utils.network.upload;

import android.content.Context;

import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Tweets a wall post's photo: the image file is uploaded through the media service (the session's
 * own when none is given), then a status with the text names the uploaded media. Success and
 * failure are only counted in analytics.
 */
public class UploadPhotoToTwitterTask {

    /**
     * Sent as the upload body's content type, whatever the file's real format is.
     */
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    private String text;
    private String path;
    private MediaService mediaService;
    private TwitterApiClient twitterApiClient;
    private StatusesService statusesService;
    private Context context;
    private Utils utils;

    public UploadPhotoToTwitterTask(String text, String path, MediaService mediaService, TwitterApiClient twitterApiClient,
                                    StatusesService statusesService, Context context, Utils utils) {
        this.text = text;
        this.path = path;
        this.mediaService = mediaService;
        this.twitterApiClient = twitterApiClient;
        this.statusesService = statusesService;
        this.context = context;
        this.utils = utils;
    }

    public void execute() {
        // A null path, or one that is not a regular file, is counted as a failure before any
        // request is made.
        if (path == null || !new File(path).isFile()) {
            utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_fail");
            return;
        }
        // A media service given to the constructor wins; otherwise the API client's own is used.
        MediaService service = mediaService != null ? mediaService : twitterApiClient.getMediaService();
        service.upload(RequestBody.create(MEDIA_TYPE_IMAGE, new File(path)), null, null).enqueue(new Callback<Media>() {
            @Override
            public void success(Result<Media> result) {
                // Runs only after the upload succeeded; the media id string is what attaches the
                // uploaded image to the status.
                statusesService.update(text, null, null, null, null, null, null, null, result.data.mediaIdString).enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_successful");
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_fail");
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                // When the upload fails no status is posted, so the text is never tweeted without
                // its image.
                utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_fail");
            }
        });
    }
}
