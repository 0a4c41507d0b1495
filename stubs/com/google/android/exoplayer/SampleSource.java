// Stand-in for ExoPlayer r1's SampleSource: nothing is read or decoded. A source opens when its uri
// names a place (a scheme and more); its duration is the setting "exoplayer.duration" (system
// property, milliseconds, default 60000). The opening is reported to the event listener as a load.
package com.google.android.exoplayer;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public abstract class SampleSource {

    public static final String DURATION_SETTING = "exoplayer.duration";
    public static final long DEFAULT_DURATION_MS = 60000;

    public interface EventListener {

        void onLoadStarted(int sourceId);

        void onLoadError(int sourceId, IOException e);
    }

    private final Uri uri;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;

    protected SampleSource(Uri uri, Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    /**
     * Opens the source; returns its duration in milliseconds.
     */
    long prepare() throws IOException {
        notifyLoadStarted();
        if (uri == null || uri.getScheme() == null || uri.getSchemeSpecificPart().isEmpty()) {
            IOException e = new IOException("Nothing to open at \"" + uri + "\"");
            notifyLoadError(e);
            throw e;
        }
        return Long.getLong(DURATION_SETTING, DEFAULT_DURATION_MS);
    }

    private void notifyLoadStarted() {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadStarted(eventSourceId);
                }
            });
        }
    }

    private void notifyLoadError(final IOException e) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(eventSourceId, e);
                }
            });
        }
    }
}
