package com.belroto.core.playerlib.exolib;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind NoktaVideoPlayer: a RendererBuilder turns the current source into renderers,
 * and the listeners hear of every change of the play flag or the playback state.
 */
public class CustomExoPlayer implements ExoPlayer.Listener, SampleSource.EventListener {

    /**
     * Builds the renderers for one source and hands them to onRenderers.
     */
    public interface RendererBuilder {

        void buildRenderers(CustomExoPlayer player);
    }

    public interface Listener {

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Loads of the sources, for logging.
     */
    public interface InfoListener {

        void onLoadStarted(int sourceId);
    }

    /**
     * Errors inside the player that its listeners do not see as such.
     */
    public interface InternalErrorListener {

        void onLoadError(int sourceId, IOException e);
    }

    public interface Id3MetadataListener {

        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    public static final int RENDERER_COUNT = 1;
    public static final int TYPE_VIDEO = 0;

    private final ExoPlayer player;
    private final Handler mainHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private RendererBuilder rendererBuilder;
    private TrackRenderer videoRenderer;
    private Surface surface;
    private boolean backgrounded;

    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private Id3MetadataListener id3MetadataListener;

    public CustomExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mainHandler = new Handler(Looper.getMainLooper());
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Kept for the ID3 tags of HLS streams; the renderers in use read no tags.
     */
    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /**
     * Builds the renderers for the current builder's source and prepares the player with them.
     */
    public void prepare() {
        videoRenderer = null;
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by a RendererBuilder with one renderer per type; the video renderer gets the surface.
     */
    public void onRenderers(TrackRenderer[] renderers) {
        videoRenderer = renderers[TYPE_VIDEO];
        player.prepare(renderers);
        pushSurface(false);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Takes the surface away and returns only once the video renderer has let it go.
     */
    public void blockingClearSurface() {
        surface = null;
        pushSurface(true);
    }

    /**
     * In the background the video renderer keeps no surface; back in front it gets it again.
     */
    public void setBackgrounded(boolean backgrounded) {
        if (this.backgrounded != backgrounded) {
            this.backgrounded = backgrounded;
            pushSurface(false);
        }
    }

    private void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        Surface target = backgrounded ? null : surface;
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    /**
     * True while the player plays or is about to: asked to play, and neither idle nor at the end.
     */
    public boolean getState() {
        int state = player.getPlaybackState();
        return player.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        surface = null;
        player.release();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    @Override
    public void onLoadStarted(int sourceId) {
        if (infoListener != null) {
            infoListener.onLoadStarted(sourceId);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(sourceId, e);
        }
    }
}
