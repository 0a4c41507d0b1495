// Stand-in for ExoPlayer r1's TrackRenderer: a renderer reads its SampleSource and renders nothing.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    private final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    /**
     * Opens the source; returns the duration in milliseconds.
     */
    long prepare() throws IOException {
        return source.prepare();
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Nothing by default.
    }
}
