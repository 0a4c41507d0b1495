// Stand-in for Twitter Kit's com.twitter.sdk.android.core.internal.TwitterSessionVerifier: there is
// no account service to ask, so a session counts as verified when it carries a token; the outcome
// is only logged, as the SDK's verification changes nothing for the caller.
package com.twitter.sdk.android.core.internal;

import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class TwitterSessionVerifier {

    public void verifySession(TwitterSession session) {
        boolean verified = session != null && session.getAuthToken() != null
                && session.getAuthToken().token != null && !session.getAuthToken().token.isEmpty();
        Log.d("TwitterSessionVerifier", "session " + (session != null ? session.getUserName() : null)
                + (verified ? " verified" : " not verified"));
    }
}
