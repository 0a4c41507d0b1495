package com.belroto.core.playerlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.google.android.exoplayer.SampleSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A preroll and then a video, played by the ExoPlayer stand-in on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)  // PartnerApplication is not in the build yet
public class NoktaVideoPlayerTest {

    // The quartile timers call from their own thread.
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @After
    public void clearDuration() {
        System.clearProperty(SampleSource.DURATION_SETTING);
    }

    @Test
    public void prerollThenVideoTellTheListenerInOrder() throws Exception {
        System.setProperty(SampleSource.DURATION_SETTING, "20000");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoktaVideoPlayer player = new NoktaVideoPlayer(activity);
        player.initializePlayer();
        player.initializeCustomPlayer(new LocalStorage(activity));
        player.setListener(new Recorder());

        Preroll ad = new Preroll(null, null, null);
        player.setCurrentAd(ad);
        player.showPreroll(ad, "http://ads.example/preroll.mp4");
        playThrough(5);

        // As the app starts a video after its preroll: stopped and rewound, then the new source.
        Item.Video video = new Item.Video();
        video.videoObjectsString.put("method", "mp4");
        video.videoObjectsString.put("url", "http://videos.example/v1.mp4");
        video.videoObjectsString.put("duration", "00:20");
        player.stop();
        player.seekTo(0);
        player.setVideo(video, false);
        playThrough(10);

        assertEquals(Arrays.asList("prerollStarted", "firstQuartile", "midpoint", "thirdQuartile", "prerollCompleted",
                "videoStarted", "firstQuartile", "midpoint", "thirdQuartile", "videoCompleted"), events);
    }

    /** Plays a 20 s source to its end, one quarter at a time, waiting for each quartile event. */
    private void playThrough(int eventsAtEnd) throws InterruptedException {
        // Loads, turns ready and plays; the quartile timer starts 2 s after ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        for (int quarter = 1; quarter <= 3; quarter++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            awaitEvents(eventsAtEnd - 4 + quarter);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(eventsAtEnd, events.size());
    }

    /** The quartile timer polls once a second of real time. */
    private void awaitEvents(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(count, events.size());
    }

    private class Recorder implements NoktaVideoPlayer.Listener {
        @Override public void onPrerollStarted(long l) { events.add("prerollStarted"); }
        @Override public void onFirstQuartile() { events.add("firstQuartile"); }
        @Override public void onMidpoint() { events.add("midpoint"); }
        @Override public void onThirdQuartile() { events.add("thirdQuartile"); }
        @Override public void onPrerollCompleted() { events.add("prerollCompleted"); }
        @Override public void onVideoStarted(long l, int changed) { events.add("videoStarted"); }
        @Override public void onVideoCompleted() { events.add("videoCompleted"); }
        // Not part of this run's order (stop reports a failure, as IDLE does for content).
        @Override public void onPlayerFailed() { }
        @Override public void onLiveClicked() { }
        @Override public void onPlayClicked() { }
        @Override public void onMinimizeClicked() { }
        @Override public void onPauseClicked() { }
        @Override public void onClickHD() { }
        @Override public void onExitEnterFullscreen() { }
        @Override public void onNextVideoPressed() { }
        @Override public void onShareClicked() { }
        @Override public void onVideoError() { }
        @Override public void onPrerollClicked() { }
        @Override public void onSkipAdPressed(int duration) { }
        @Override public void onHashtagClicked() { }
    }
}
