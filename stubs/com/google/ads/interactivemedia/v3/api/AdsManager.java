// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsManager: plays one loaded ad
// through the app's VideoAdPlayer. It reports LOADED on init; on start it asks the content to pause
// and has the player load and play the media file; the player's callbacks and its progress (read
// every 250 ms on the main thread) become the ad's events, each sending the VAST tracking of its
// name as the SDK does; an ended or failed ad gives the content back.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AdsManager {

    /** A loaded ad: its media file and its tracking URLs by event name ("impression" too). */
    static class Ad {
        String mediaUrl;
        final Map<String, List<String>> tracking = new HashMap<String, List<String>>();

        void add(String event, String url) {
            if (url.isEmpty()) {
                return;
            }
            List<String> urls = tracking.get(event);
            if (urls == null) {
                urls = new ArrayList<String>();
                tracking.put(event, urls);
            }
            urls.add(url);
        }
    }

    private static final long PROGRESS_INTERVAL = 250;

    private final VideoAdPlayer player;
    private final Ad ad;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private boolean started, ended, firstQuartile, midpoint, thirdQuartile;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!started && !ended) {
                started = true;
                track("impression");
                track("start");
                fire(AdEvent.AdEventType.STARTED);
                handler.postDelayed(progress, PROGRESS_INTERVAL);
            }
        }

        // Pause and resume are ignored here: there is no event and no tracking, whereas IMA
        // reports PAUSED and RESUMED and pings the VAST pause and resume trackers.
        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onEnded() {
            if (!ended) {
                finish();
                track("complete");
                fire(AdEvent.AdEventType.COMPLETED);
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        }

        @Override
        public void onError() {
            if (!ended) {
                finish();
                AdErrorEvent event = new AdErrorEvent(new AdError("the player could not play the ad"));
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                    listener.onAdError(event);
                }
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            }
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (ended) {
                return;
            }
            VideoProgressUpdate update = player.getAdProgress();
            long duration = update.getDurationMs();
            long position = update.getCurrentTimeMs();
            if (duration > 0) {
                if (!firstQuartile && position >= duration / 4) {
                    firstQuartile = true;
                    track("firstQuartile");
                    fire(AdEvent.AdEventType.FIRST_QUARTILE);
                }
                if (!midpoint && position >= duration / 2) {
                    midpoint = true;
                    track("midpoint");
                    fire(AdEvent.AdEventType.MIDPOINT);
                }
                if (!thirdQuartile && position >= duration * 3 / 4) {
                    thirdQuartile = true;
                    track("thirdQuartile");
                    fire(AdEvent.AdEventType.THIRD_QUARTILE);
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    AdsManager(VideoAdPlayer player, Ad ad) {
        this.player = player;
        this.ad = ad;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void init() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    /**
     * Besides init, start and destroy, this manager has none of IMA's controls such as pause,
     * resume, skip or getCurrentAd.
     */
    public void start() {
        player.addCallback(callback);
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        player.loadAd(ad.mediaUrl);
        player.playAd();
    }

    public void destroy() {
        finish();
    }

    private void finish() {
        ended = true;
        handler.removeCallbacks(progress);
        player.removeCallback(callback);
    }

    /**
     * These events carry only their type; IMA's AdEvent also gives the ad it concerns through
     * getAd.
     */
    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }

    private void track(String event) {
        List<String> urls = ad.tracking.get(event);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            Request request;
            try {
                request = new Request.Builder().url(url).build();
            } catch (IllegalArgumentException e) {
                continue;
            }
            AdsLoader.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }
}
