// Stand-in for Twitter Kit's com.twitter.sdk.android.Twitter: the one session manager of the app.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

public class Twitter {

    private static final SessionManager sessionManager = new SessionManager();

    public static SessionManager getSessionManager() {
        return sessionManager;
    }
}
