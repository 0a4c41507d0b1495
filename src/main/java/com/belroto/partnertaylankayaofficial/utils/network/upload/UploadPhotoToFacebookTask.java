/*
 * Works in two phases. doInBackground turns the share content into one Bundle per photo that has a
 * bitmap, holding the JPEG bytes under "picture" and the caption under "caption". onPostExecute
 * then fires one asynchronous Graph request per Bundle from the main thread. Each request reports
 * to analytics on its own, so the events count posts, not shares.
 */
package com.belroto.partnertaylankayaofficial.utils.network.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Shares the photos of a wall post on the user's Facebook: each photo is compressed to JPEG off the
 * main thread and posted to "/me/photos" with its caption under the current access token. The
 * outcome of each post is only counted in analytics.
 */
public class UploadPhotoToFacebookTask extends AsyncTask<Void, Void, ArrayList<Bundle>> {

    private SharePhotoContent content;
    private Context context;
    private Utils utils;

    public UploadPhotoToFacebookTask(SharePhotoContent content, Context context, Utils utils) {
        this.content = content;
        this.context = context;
        this.utils = utils;
    }

    @Override
    protected ArrayList<Bundle> doInBackground(Void... params) {
        ArrayList<Bundle> posts = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            Bitmap bitmap = photo.getBitmap();
            // A photo without a bitmap is dropped, so the list can hold fewer Bundles than the
            // content has photos, or none at all.
            if (bitmap == null) {
                continue;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 90 of 100; the whole encoded image stays in memory as a byte array inside
            // the Bundle.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Bundle post = new Bundle();
            post.putByteArray("picture", out.toByteArray());
            // A missing caption is sent as an empty string, so every Bundle carries both keys.
            post.putString("caption", photo.getCaption() != null ? photo.getCaption() : "");
            posts.add(post);
        }
        return posts;
    }

    @Override
    protected void onPostExecute(ArrayList<Bundle> posts) {
        // With no Bundle nothing is posted, so a single fail event stands for the whole share.
        if (posts.isEmpty()) {
            utils.getGoogleAnalytics().sendEventAnalytics("wall", "facebook_share_fail");
        }
        for (Bundle post : posts) {
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/photos", post, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A response with no JSON body, or one holding an "error" key, counts as a
                    // failure.
                    if (response.getJSONObject() != null && !response.getJSONObject().has("error")) {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "facebook_share_successful");
                    } else {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "facebook_share_fail");
                    }
                }
            }).executeAsync();
        }
    }
}
