/*
 * Implements the player's state, info and internal-error listener interfaces and writes each event
 * to the log. startSession should come first, because every timestamp is measured from the time it
 * records. Load errors are also forwarded to an optional listener so its owner can react to them;
 * player errors are only logged.
 */
package com.belroto.core.playerlib.exolib;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs one playback session of CustomExoPlayer, each line stamped with the seconds since the
 * session started, and tells its listener of internal errors.
 */
public class EventLogger implements CustomExoPlayer.Listener, CustomExoPlayer.InfoListener,
        CustomExoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    public interface Listener {

        void onInternalError();
    }

    /**
     * Zero until startSession runs; before then, timestamps show seconds since boot as
     * elapsedRealtime counts them.
     */
    private long sessionStartTimeMs;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startSession() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // session times never jump back.
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    /**
     * Seconds since startSession, two decimals: "12.34".
     */
    public String getSessionTimeString() {
        long ms = SystemClock.elapsedRealtime() - sessionStartTimeMs;
        // Locale.US keeps a dot as the decimal separator whatever the device locale; e.g. 1500 ms
        // gives 1.5f, which formats as "1.50".
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    /**
     * One letter per playback state: "I"dle, "P"reparing, "B"uffering, "R"eady, "E"nded.
     */
    public String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_READY:
                return "R";
            case ExoPlayer.STATE_ENDED:
                return "E";
            default:
                // Any other value logs as "?" instead of failing.
                return "?";
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + getStateString(state) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onLoadStarted(int sourceId) {
        Log.d(TAG, "loadStart [" + getSessionTimeString() + ", " + sourceId + "]");
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError]", e);
        // The listener is optional; without one, the error is only logged.
        if (listener != null) {
            listener.onInternalError();
        }
    }
}
