// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers the graph calls the app makes,
// on this device. "/me" answers the local account (its name from the system property
// "stub.facebook.name"); a POST to "/me/feed" is kept in the account's feed here and logged, and
// so is a POST to "/me/photos" (its "picture" bytes, with a "caption").
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Posted feed entries by user id. */
    private static final Map<String, List<JSONObject>> feeds = new HashMap<String, List<JSONObject>>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * The answer reaches the callback on the main thread, as the SDK's does.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject body = new JSONObject();
        try {
            if (accessToken == null) {
                return body.put("error", new JSONObject().put("message", "An active access token must be used"));
            }
            String userId = accessToken.getUserId();
            if (httpMethod == HttpMethod.GET && graphPath.equals("/me")) {
                return body.put("id", userId)
                        .put("name", System.getProperty("stub.facebook.name", "Yerel Kullanıcı"));
            }
            if (httpMethod == HttpMethod.POST && graphPath.equals("/me/photos")) {
                byte[] picture = parameters.getByteArray("picture");
                if (picture == null || picture.length == 0) {
                    return body.put("error", new JSONObject().put("message", "(#324) Requires upload file"));
                }
                return body.put("id", keep(userId, new JSONObject()
                        .put("caption", parameters.getString("caption", ""))
                        .put("bytes", picture.length)));
            }
            if (httpMethod == HttpMethod.POST && graphPath.equals("/me/feed")) {
                return body.put("id", keep(userId, new JSONObject().put("message", parameters.getString("message", ""))));
            }
            return body.put("error", new JSONObject().put("message", "Unsupported " + httpMethod + " " + graphPath));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a post in the account's feed and logs it; answers its id. */
    private String keep(String userId, JSONObject post) throws JSONException {
        synchronized (feeds) {
            List<JSONObject> feed = feeds.get(userId);
            if (feed == null) {
                feed = new ArrayList<JSONObject>();
                feeds.put(userId, feed);
            }
            post.put("id", userId + "_" + (feed.size() + 1));
            feed.add(post);
            Log.i("GraphRequest", "posted to " + graphPath + ": " + post);
            return post.getString("id");
        }
    }
}
