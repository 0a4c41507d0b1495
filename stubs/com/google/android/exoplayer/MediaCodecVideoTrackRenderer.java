// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer: it draws nothing, and only keeps the
// surface it is given (MSG_SET_SURFACE; none while the player is in the background).
package com.google.android.exoplayer;

import android.view.Surface;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    private final StreamingDrmSessionManager drmSessionManager;
    private Surface surface;

    /**
     * @param drmSessionManager For protected content, or null.
     */
    public MediaCodecVideoTrackRenderer(SampleSource source, StreamingDrmSessionManager drmSessionManager) {
        super(source);
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
