/*
 * Builds the renderer array for an HLS stream and hands it to the player. The url string is parsed
 * to a Uri and read through a uri data source by an HLS sample source, which feeds one video
 * renderer.
 */
package com.belroto.core.playerlib.exolib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for an HLS playlist (the live streams).
 */
public class HlsRendererBuilder implements CustomExoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(CustomExoPlayer player) {
        DataSource dataSource = new DefaultUriDataSource(context, userAgent);
        // Uri.parse does no checking of the string, so an empty or malformed url is not caught
        // here.
        HlsSampleSource sampleSource = new HlsSampleSource(Uri.parse(url), dataSource,
                player.getMainHandler(), player, CustomExoPlayer.TYPE_VIDEO);
        // As for plain files, only the TYPE_VIDEO slot is set, and the other slots of the array
        // stay null.
        TrackRenderer[] renderers = new TrackRenderer[CustomExoPlayer.RENDERER_COUNT];
        renderers[CustomExoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, null);
        player.onRenderers(renderers);
    }
}
