// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterApiClient: the services of one
// session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    /**
     * A new service each call; Twitter Kit reuses one per client.
     */
    public StatusesService getStatusesService() {
        return new StatusesService(session);
    }

    public MediaService getMediaService() {
        return new MediaService(session);
    }
}
