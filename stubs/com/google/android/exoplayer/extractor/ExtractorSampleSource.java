// Stand-in for ExoPlayer r1's ExtractorSampleSource: a progressive file (mp4 and the like), opened
// and timed as SampleSource says; nothing is extracted.
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource extends SampleSource {

    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Handler eventHandler,
                                 EventListener eventListener, int eventSourceId) {
        super(uri, eventHandler, eventListener, eventSourceId);
        this.dataSource = dataSource;
    }
}
