// Stand-in for ExoPlayer r1's ChunkSampleSource over a DashChunkSource: a DASH manifest, opened and
// timed as SampleSource says; no manifest or chunk is fetched.
package com.google.android.exoplayer.chunk;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;

public final class ChunkSampleSource extends SampleSource {

    private final DataSource dataSource;

    public ChunkSampleSource(Uri manifestUri, DataSource dataSource, Handler eventHandler,
                             EventListener eventListener, int eventSourceId) {
        super(manifestUri, eventHandler, eventListener, eventSourceId);
        this.dataSource = dataSource;
    }
}
