/*
 * Runs an IMA postroll end to end against a local ad server. ImaVastParser reads the VAST zone
 * into a Preroll, and the test marks it as an IMA postroll. VideoPlayerController then plays it
 * through a NoktaVideoPlayer whose listener is a proxy doing MainActivity's part. Main-looper work
 * is driven by hand through Robolectric's shadow looper, while the test thread sleeps between
 * polls. The asserts count the tracking hits the server saw at the ima and inline levels, and
 * check that the player has left IMA mode.
 */
package com.belroto.partnertaylankayaofficial.utils.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.adlib.parser.ImaVastParser;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.standin.Hit;
import com.belroto.standin.StandInServer;
import com.google.android.exoplayer.SampleSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An IMA postroll of the stand-in ad server plays through the app's player, sends its tracking and gives the player back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayerControllerTest {

    /**
     * Records the requests it serves; events() reads them back by host.
     */
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        // Both settings are JVM-wide system properties, so they are cleared after each test to
        // keep later tests off this server and this duration.
        System.clearProperty(HostOverride.SETTING);
        System.clearProperty(SampleSource.DURATION_SETTING);
        server.stop();
    }

    @Test
    public void imaAdPlaysAndSendsItsTracking() throws Exception {
        server.start(0);
        // With this set, the HostOverride interceptor in the client below sends requests to the
        // local server, which files them under their original host, as events() relies on.
        System.setProperty(HostOverride.SETTING, server.url());
        System.setProperty(SampleSource.DURATION_SETTING, "8000");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalStorage localStorage = new LocalStorage(activity);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();

        // The ad server's IMA zone, read as AdManager reads it
        final AtomicReference<Preroll> ad = new AtomicReference<>();
        ImaVastParser parser = new ImaVastParser(activity, client, localStorage, new HashMap<String, HashMap<String, Cookie>>());
        // The response arrives on another thread, so it is handed over through the
        // AtomicReference. Errors are ignored and show up as the null that assertNotNull catches.
        parser.setResponseListener(new ImaVastParser.ResponseListener() {
            @Override
            public void onResponse(Preroll preroll) {
                ad.set(preroll);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        parser.parse(server.url() + "/pixel.adserver.example/vast/ima/7020");
        // Waits at most 100 × 50 ms, which is 5 s, for the parse to finish.
        for (int i = 0; i < 100 && ad.get() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(ad.get());
        Preroll postroll = ad.get();
        // The parser's result is flagged here, so the controller treats it as an IMA ad shown
        // after the content.
        postroll.isImaAd = true;
        postroll.isPostroll = true;

        NoktaVideoPlayer player = new NoktaVideoPlayer(activity);
        player.initializePlayer();
        player.initializeCustomPlayer(localStorage);
        FrameLayout adContainer = new FrameLayout(activity);
        // false: the content is not handed to MainActivity, which this test does not run
        final VideoPlayerController controller = new VideoPlayerController(activity, player, adContainer, null, false);
        // Set before play(), so the player's start, end and failure reach the controller from the
        // first event onward.
        player.setListener(forwardingAsMainActivity(player, controller));
        controller.setCurrentVideoAd(postroll);
        controller.setmDefaultAdTagUrl(postroll.imaString);
        controller.play();

        // Up to 200 rounds of a 20 ms sleep plus a main-looper idle, so that posted work can
        // switch the player into IMA mode.
        for (int i = 0; i < 200 && !player.isImaAd(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 40 steps of 250 ms move the looper clock forward 10 s. That is past the 8000 given as
        // the sample duration, so playback can reach its end and the quartile and complete events
        // can fire.
        for (int step = 0; step < 40; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Tracking hits arrive on other threads, so this waits up to 5 s until each level has all
        // six.
        for (int i = 0; i < 100 && (events("ima").size() < 6 || events("inline").size() < 6); i++) {
            Thread.sleep(50);
        }

        // each event once (the impression and the start go out together, in either order)
        assertEquals("[complete, firstQuartile, impression, midpoint, start, thirdQuartile]", sorted(events("ima")));
        assertEquals("[complete, firstQuartile, impression, midpoint, start, thirdQuartile]", sorted(events("inline")));
        // Once the ad ends, the player is out of IMA mode and the ad container is hidden.
        assertFalse(player.isImaAd());
        assertEquals(View.GONE, adContainer.getVisibility());
    }

    /**
     * Sorts a copy so the comparison ignores arrival order. A repeated event would still appear
     * twice and fail the assert.
     */
    private static String sorted(List<String> events) {
        List<String> copy = new ArrayList<>(events);
        Collections.sort(copy);
        return copy.toString();
    }

    /** The ad server's tracking hits of one VAST level, by event, in the order they came. */
    private List<String> events(String level) {
        List<String> events = new ArrayList<>();
        for (Hit hit : server.hits("pixel.adserver.example")) {
            // A hit with no l parameter never matches, because level.equals(null) is false.
            if (hit.path.equals("/track") && level.equals(hit.param("l"))) {
                events.add(hit.param("e"));
            }
        }
        return events;
    }

    /** As MainActivity does: while the player is in IMA mode its start and end go to the controller. */
    private static NoktaVideoPlayer.Listener forwardingAsMainActivity(final NoktaVideoPlayer player, final VideoPlayerController controller) {
        // The proxy implements every Listener method. Calls other than the three below, or any
        // call made while the player is not in IMA mode, do nothing and return null.
        return (NoktaVideoPlayer.Listener) Proxy.newProxyInstance(NoktaVideoPlayer.Listener.class.getClassLoader(),
                new Class<?>[]{NoktaVideoPlayer.Listener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (player.isImaAd() && method.getName().equals("onVideoStarted")) {
                            controller.start();
                        } else if (player.isImaAd() && method.getName().equals("onVideoCompleted")) {
                            controller.complete();
                        } else if (player.isImaAd() && method.getName().equals("onPlayerFailed")) {
                            controller.error();
                        }
                        return null;
                    }
                });
    }
}
