// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient. authorize
// opens the login screen for result under request code 140, as the SDK does. There is no Twitter
// here: when that result comes back OK, the login completes for the local account of the system
// properties "stub.twitter.id", "stub.twitter.name", "stub.twitter.token" and
// "stub.twitter.secret", which becomes the active session, and the callback gets it; any other
// result fails the login.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    static final int REQUEST_CODE = 140;
    static final String LOGIN_ACTION = "com.twitter.sdk.android.stub.LOGIN";

    /** The login under way, shared by all clients as the SDK's auth state is. */
    private static Callback<TwitterSession> pending;

    /**
     * May be called off the main thread; the login screen is started on it.
     */
    public void authorize(final Activity activity, Callback<TwitterSession> callback) {
        synchronized (TwitterAuthClient.class) {
            pending = callback;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.failure(new TwitterException("Authorize failed: the login was cancelled"));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(System.getProperty("stub.twitter.token", "local-twitter-token"),
                        System.getProperty("stub.twitter.secret", "local-twitter-secret")),
                Long.parseLong(System.getProperty("stub.twitter.id", "100000000000002")),
                System.getProperty("stub.twitter.name", "yerelkullanici"));
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
