// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore: the last one made is the
// instance; it hands out an API client per session.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    public TwitterCore(TwitterAuthConfig authConfig) {
        synchronized (TwitterCore.class) {
            instance = this;
        }
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TwitterCore has not been created");
        }
        return instance;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
