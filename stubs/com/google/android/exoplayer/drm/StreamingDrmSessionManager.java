// Stand-in for ExoPlayer r1's StreamingDrmSessionManager: the Widevine session of a protected
// stream. The stand-in renderer decrypts nothing, so no session is opened and the callback is only
// kept.
package com.google.android.exoplayer.drm;

import java.util.UUID;

public final class StreamingDrmSessionManager {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private final UUID uuid;
    private final MediaDrmCallback callback;

    private StreamingDrmSessionManager(UUID uuid, MediaDrmCallback callback) {
        this.uuid = uuid;
        this.callback = callback;
    }

    public static StreamingDrmSessionManager newWidevineInstance(MediaDrmCallback callback) {
        return new StreamingDrmSessionManager(WIDEVINE_UUID, callback);
    }
}
