/*
 * Builds the renderer array for one media file at a fixed uri and hands it to the player. A uri
 * data source feeds an extractor sample source, and that source feeds a single video renderer.
 */
package com.belroto.core.playerlib.exolib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for a plain media file (mp4 and the like) at a uri.
 */
public class ExtractorRendererBuilder implements CustomExoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(CustomExoPlayer player) {
        DataSource dataSource = new DefaultUriDataSource(context, userAgent);
        // The player is passed with its main handler, and TYPE_VIDEO tags this source as the video
        // one.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource,
                player.getMainHandler(), player, CustomExoPlayer.TYPE_VIDEO);
        // Only the TYPE_VIDEO slot is filled, and every other slot of the RENDERER_COUNT-long
        // array stays null, so the player gets a video renderer alone.
        TrackRenderer[] renderers = new TrackRenderer[CustomExoPlayer.RENDERER_COUNT];
        renderers[CustomExoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, null);
        // Each call builds everything afresh, with a new data source, and passes the finished
        // array to onRenderers.
        player.onRenderers(renderers);
    }
}
