/*
 * Builds the single video renderer for one DASH URL. A data source using the given user agent
 * feeds a chunk sample source, and a Widevine DRM session manager obtains keys through the
 * callback. The renderer array goes back through onRenderers, which prepares the player and pushes
 * the surface.
 */
package com.belroto.core.playerlib.exolib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for a DASH manifest; protected streams get their keys through the DRM callback.
 */
public class DashRendererBuilder implements CustomExoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final MediaDrmCallback drmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(CustomExoPlayer player) {
        DataSource dataSource = new DefaultUriDataSource(context, userAgent);
        // With the player as event listener and TYPE_VIDEO (0) as source id, load starts and
        // errors reach its InfoListener and InternalErrorListener, delivered through the
        // main-thread handler.
        ChunkSampleSource sampleSource = new ChunkSampleSource(Uri.parse(url), dataSource,
                player.getMainHandler(), player, CustomExoPlayer.TYPE_VIDEO);
        StreamingDrmSessionManager drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(drmCallback);
        // The array length RENDERER_COUNT (1) and the slot TYPE_VIDEO (0) must match what
        // onRenderers reads.
        TrackRenderer[] renderers = new TrackRenderer[CustomExoPlayer.RENDERER_COUNT];
        renderers[CustomExoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, drmSessionManager);
        player.onRenderers(renderers);
    }
}
