// Stand-in for ExoPlayer r1's HlsSampleSource (with its HlsChunkSource): an HLS playlist, opened and
// timed as SampleSource says; no playlist or segment is fetched.
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;

public final class HlsSampleSource extends SampleSource {

    private final DataSource dataSource;

    public HlsSampleSource(Uri playlistUri, DataSource dataSource, Handler eventHandler,
                           EventListener eventListener, int eventSourceId) {
        super(playlistUri, eventHandler, eventListener, eventSourceId);
        this.dataSource = dataSource;
    }
}
