// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.MediaService. There is no
// Twitter here: an uploaded photo of a session is kept on this device under a new media id, which
// a status update can then name; without a session the upload fails as an unauthorised call would.
package com.twitter.sdk.android.core.services;

import android.util.Log;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;
import okio.Buffer;

public class MediaService {

    /** Uploaded media by id. */
    private static final Map<Long, byte[]> uploads = new HashMap<Long, byte[]>();

    private final TwitterSession session;

    public MediaService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Only the media itself is used; the base64 form and the additional owners are the SDK's
     * optional parameters.
     */
    public Call<Media> upload(final RequestBody media, RequestBody mediaData, RequestBody additionalOwners) {
        return new Call<Media>(new Callable<Media>() {
            @Override
            public Media call() throws Exception {
                if (session == null) {
                    throw new TwitterException("401 Unauthorized: no session");
                }
                Buffer buffer = new Buffer();
                media.writeTo(buffer);
                byte[] data = buffer.readByteArray();
                synchronized (uploads) {
                    long id = session.getUserId() * 1000 + uploads.size() + 1;
                    uploads.put(id, data);
                    Log.i("MediaService", "@" + session.getUserName() + " uploaded media " + id + " (" + data.length + " bytes)");
                    return new Media(id, String.valueOf(id), data.length);
                }
            }
        });
    }
}
