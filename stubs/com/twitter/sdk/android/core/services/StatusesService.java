// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.StatusesService. There is no
// Twitter here: a status update of a session is kept in that account's timeline on this device
// and logged (with the ids of the media it names); without a session it fails as an unauthorised
// call would.
package com.twitter.sdk.android.core.services;

import android.util.Log;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class StatusesService {

    /** Tweets by user id. */
    private static final Map<Long, List<Tweet>> timelines = new HashMap<Long, List<Tweet>>();

    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Only the status text and the media ids are used; the other parameters are the SDK's optional
     * ones.
     */
    public Call<Tweet> update(final String status, Long inReplyToStatusId, Boolean possiblySensitive,
                              Double latitude, Double longitude, String placeId, Boolean displayCoordinates,
                              Boolean trimUser, String mediaIds) {
        return new Call<Tweet>(new Callable<Tweet>() {
            @Override
            public Tweet call() {
                if (session == null) {
                    throw new TwitterException("401 Unauthorized: no session");
                }
                synchronized (timelines) {
                    List<Tweet> timeline = timelines.get(session.getUserId());
                    if (timeline == null) {
                        timeline = new ArrayList<Tweet>();
                        timelines.put(session.getUserId(), timeline);
                    }
                    Tweet tweet = new Tweet(session.getUserId() * 1000 + timeline.size() + 1, status);
                    timeline.add(tweet);
                    Log.i("StatusesService", "@" + session.getUserName() + " tweeted: " + status
                            + (mediaIds != null ? " (media " + mediaIds + ")" : ""));
                    return tweet;
                }
            }
        });
    }
}
