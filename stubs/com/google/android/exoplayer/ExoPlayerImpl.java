// Stand-in for ExoPlayer r1's ExoPlayerImpl, the engine. It decodes nothing: prepare opens the
// renderers' sources (PREPARING, then READY after a short load), the position runs on the clock
// (SystemClock, with a Handler on the main looper, so Robolectric's clock drives it) while ready
// and playing, and the end of the duration gives ENDED. Pause, seek (BUFFERING, then READY) and
// stop (IDLE) are obeyed; a prepare keeps the position, as r1 does.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

    /**
     * How long the stand-in takes to "load" after a prepare or a seek.
     */
    static final long LOAD_MS = 200;

    private final int rendererCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long durationMs = UNKNOWN_TIME;
    // The position at clockMs; while running it grows with the clock.
    private long positionMs;
    private long clockMs;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            long duration = 0;
            try {
                for (TrackRenderer renderer : renderers) {
                    duration = Math.max(duration, renderer.prepare());
                }
            } catch (IOException e) {
                renderers = null;
                notifyError(new ExoPlaybackException(e));
                setState(STATE_IDLE);
                return;
            }
            synchronized (ExoPlayerImpl.this) {
                durationMs = duration;
                positionMs = Math.min(positionMs, durationMs);
            }
            setState(positionMs >= durationMs ? STATE_ENDED : STATE_READY);
        }
    };

    private final Runnable seeked = new Runnable() {
        @Override
        public void run() {
            setState(positionMs >= durationMs ? STATE_ENDED : STATE_READY);
        }
    };

    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            if (isRunning() && getCurrentPosition() >= durationMs) {
                setState(STATE_ENDED);
            }
        }
    };

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (released) {
            return;
        }
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException(renderers.length + " renderers for a player of " + rendererCount);
        }
        cancelWork();
        this.renderers = renderers;
        synchronized (this) {
            durationMs = UNKNOWN_TIME;
        }
        // Here PREPARING reaches the listeners during this call; in r1 the state change comes back
        // later through the player's event handler.
        setState(STATE_PREPARING);
        handler.postDelayed(prepared, LOAD_MS);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        synchronized (this) {
            positionMs = getCurrentPosition();
            clockMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
        }
        scheduleEnd();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        synchronized (this) {
            long max = durationMs == UNKNOWN_TIME ? Long.MAX_VALUE : durationMs;
            this.positionMs = Math.max(0, Math.min(positionMs, max));
            clockMs = SystemClock.elapsedRealtime();
        }
        scheduleEnd();
        if (state == STATE_READY || state == STATE_ENDED) {
            // BUFFERING likewise reaches the listeners during seekTo, where r1 would report it
            // later from the playback thread.
            setState(STATE_BUFFERING);
            handler.postDelayed(seeked, LOAD_MS);
        }
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        cancelWork();
        renderers = null;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        cancelWork();
        renderers = null;
        released = true;
        synchronized (this) {
            positionMs = getCurrentPosition();
            state = STATE_IDLE;
        }
    }

    /**
     * In r1 the message is delivered on the playback thread; here it is posted to the main looper
     * and handled there.
     */
    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                blockingSendMessage(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // There is no playback thread here, so the message is handled at once.
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            notifyError(e);
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!isRunning()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockMs);
    }

    private synchronized boolean isRunning() {
        return state == STATE_READY && playWhenReady && durationMs != UNKNOWN_TIME;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        synchronized (this) {
            positionMs = getCurrentPosition();
            clockMs = SystemClock.elapsedRealtime();
            state = newState;
        }
        scheduleEnd();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(ended);
        if (isRunning()) {
            handler.postDelayed(ended, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void cancelWork() {
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(seeked);
        handler.removeCallbacks(ended);
        synchronized (this) {
            positionMs = getCurrentPosition();
            clockMs = SystemClock.elapsedRealtime();
        }
    }

    private void notifyError(ExoPlaybackException e) {
        for (Listener listener : listeners) {
            listener.onPlayerError(e);
        }
    }
}
