// Stand-in for ExoPlayer r1's DefaultUriDataSource: the data source for http(s), file and asset
// uris, sending the given user agent. The stand-in reads nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
