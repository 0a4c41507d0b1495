// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig: the app's consumer
// key and secret, both required as the SDK requires them.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig needs a consumer key and secret");
        }
    }
}
