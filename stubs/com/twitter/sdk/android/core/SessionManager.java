// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager: holds the session of
// the last completed login, in memory.
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        this.activeSession = session;
    }
}
