package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.standin.Hit;
import com.belroto.standin.StandInServer;
import com.google.android.exoplayer.SampleSource;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A video's own ads, from a tap on the home list: the preroll (a VAST wrapper and its inline ad), an
 * IMA preroll, and the postroll, content branding, full-screen logo and companion around the video.
 * The player's stand-in plays every source (ad or video) for exoplayer.duration on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    private static final TreeSet<String> EVENTS = new TreeSet<>(Arrays.asList(
            "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"));

    private AppRun run;
    private StandInServer server;
    private NoktaVideoPlayer player;

    @Before
    public void setUp() throws Exception {
        // a new process holds no interstitial (AppRun resets MainActivity's statics only)
        AdGoogleInterstitialLoader.invalidate();
        System.setProperty(SampleSource.DURATION_SETTING, "4000");
        run = new AppRun();
        server = run.server;
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty(SampleSource.DURATION_SETTING);
    }

    @Test
    public void prerollPlaysWithItsCountdownThenTheVideo() throws Exception {
        start();
        tapVideo("5032");
        awaitAd("5032");
        assertTrue(Ads.hit(server, StandInServer.AD_SERVER, "/pageview", "v=5032&r=belroto_pi_android:video_izlenme"));
        // the zone's VAST is a wrapper, followed to its inline ad, whose media file plays
        assertTrue(Ads.adHit(server, "/vast/wrapper/7021", ""));
        assertTrue(Ads.adHit(server, "/vast/inline/7021", ""));
        assertEquals(server.url() + "/pixel.adserver.example/creative/7021.mp4", player.getContentUri().toString());

        final TextView countdown = (TextView) player.findViewById(R.id.txtPrerollTimer);
        final TextView skip = (TextView) player.findViewById(R.id.txtSkipAd);
        Ads.awaitStill(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countdown.getText().toString().startsWith("Reklam: 00:0")
                        && skip.getText().toString().endsWith("saniye sonra\nreklamı geçebilirsiniz");
            }
        });
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // before its offset the skip button does nothing
        player.findViewById(R.id.btnSkipAd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(player.getCurrentAd());

        // played to the end: each VAST level's tracking reaches the ad server, then the video plays.
        // The quartiles are polled once a real second: past the third one the clock is held, the
        // choreographer paused too (each frame of a turning spinner would move it on a little, in
        // a second enough to end the ad before the poll)
        ShadowChoreographer.setPaused(true);
        try {
            Ads.playTo(3100);
            Ads.awaitStill(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events("7021", "wrapper").contains("thirdQuartile") && events("7021", "inline").contains("thirdQuartile");
                }

                @Override
                public String toString() {
                    return "third quartile of 7021; wrapper " + events("7021", "wrapper") + ", inline " + events("7021", "inline")
                            + ", at " + player.getCurrentPosition() + " of " + player.getDuration();
                }
            });
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        awaitContent("5032");
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events("7021", "wrapper").containsAll(EVENTS) && events("7021", "inline").containsAll(EVENTS);
            }
        });

        // a zone that names no VAST is an error answer: the video plays at once, with no ad
        server.clearHits();
        tapVideo("5029");
        awaitContent("5029");
        assertTrue(Ads.adHit(server, "/view", "z=7023"));
        for (Hit hit : server.hits(StandInServer.AD_SERVER)) {
            assertFalse(hit.path, hit.path.startsWith("/vast/"));
        }
    }

    @Test
    public void prerollSkipsAfterItsOffsetAndATapOpensItsClickThrough() throws Exception {
        start();
        tapVideo("5030");
        awaitAd("5030");
        final TextView skip = (TextView) player.findViewById(R.id.txtSkipAd);
        Ads.awaitStill(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skip.getText().toString().equals("Reklamı Geç");
            }
        });
        player.findViewById(R.id.btnSkipAd).performClick();
        awaitContent("5030");
        assertTrue(Ads.hit(server, "logger.example", "/count", "m=adSkipClick"));
        assertFalse(events("7021", "inline").contains("complete"));

        tapVideo("5028");
        awaitAd("5028");
        player.findViewById(R.id.smartPLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AdBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://kampanya.example/bilet", browser.getStringExtra("url"));
        Ads.awaitAdHit(server, "/track", "ad=7021&e=click&l=wrapper");
        Ads.awaitAdHit(server, "/track", "ad=7021&e=click&l=inline");
        awaitContent("5028");
    }

    @Test
    public void imaPrerollPlaysThroughTheControllerThenTheVideo() throws Exception {
        start();
        // this video's page has an IMA preroll: ImaVastParser reads its document, and the
        // controller has the ad tag's media file played in the player's IMA mode
        tapVideo("5031");
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isImaAd() && player.getContentUri().toString().endsWith("/creative/7022.mp4");
            }
        });
        assertTrue(Ads.adHit(server, "/vast/ima/7022", ""));
        assertEquals(View.VISIBLE, MainActivity.imaAdUIContainer.getVisibility());
        awaitContent("5031");
        assertEquals(View.GONE, MainActivity.imaAdUIContainer.getVisibility());
        Ads.awaitStill(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events("7022", "ima").equals(EVENTS) && events("7022", "inline").equals(EVENTS);
            }

            @Override
            public String toString() {
                return "the IMA ad's events " + events("7022", "ima") + " and its inline's " + events("7022", "inline");
            }
        });
    }

    @Test
    public void brandingLogoCompanionAroundTheVideoAndThePostrollAfterIt() throws Exception {
        System.setProperty(SampleSource.DURATION_SETTING, "8000");
        start();
        tapVideo("5032");
        final MainActivity activity = run.activity;
        // content branding under the player, with its close button (left open, a real-time timer
        // hides it after its "close" seconds)
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.layoutWebViewBelowPlayer.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(server.url() + "/media/img/reklam-marka.png", shadowOf(activity.webViewBelowPlayer).getLastLoadedUrl());
        activity.imgButtonWebViewBelowPlayerClose.performClick();
        assertEquals(View.GONE, activity.layoutWebViewBelowPlayer.getVisibility());
        awaitAd("5032");
        // the companion strip; its app is not installed, so a tap opens the app's store page
        assertEquals(View.VISIBLE, MainActivity.layoutAdCompanion.getVisibility());
        assertEquals(server.url() + "/media/img/reklam-eslik.png", shadowOf(activity.webViewCompanion).getLastLoadedUrl());
        MainActivity.overlayCompanion.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.taylankaya.karaoke", store.getDataString());

        // in full screen the logo's page loads, and the logo shows after its start time
        awaitContent("5032");
        RuntimeEnvironment.setQualifiers("+land");
        run.controller.configurationChange();
        WebView logoPage = (WebView) player.findViewById(R.id.adWebView);
        assertEquals(server.url() + "/pixel.adserver.example/view?z=7002&k=logo", shadowOf(logoPage).getLastLoadedUrl());
        final View logo = player.findViewById(R.id.imgBelroto);
        assertEquals(View.GONE, logo.getVisibility());
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.getVisibility() == View.VISIBLE;
            }
        });

        // after the video its postroll (an IMA ad) plays, then the playlist moves on
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isImaAd() && player.getContentUri().toString().endsWith("/creative/7020.mp4");
            }
        });
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events("7020", "ima").equals(EVENTS) && !"5032".equals(MainActivity.currentVideo.videoObjectsString.get("id"))
                        && player.getCurrentAd() != null;
            }
        });
    }

    private void start() throws Exception {
        run.start();
        player = MainActivity.videoPlayer;
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.homeFragment.recyclerView.getAdapter() != null;
            }
        });
    }

    /** Taps the home list's row of that video. */
    private void tapVideo(String id) {
        ListViewFragment home = MainActivity.homeFragment;
        for (int i = 0; i < home.playlist.objects.size(); i++) {
            Object row = home.playlist.objects.get(i);
            if (row instanceof Item.Video && id.equals(((Item.Video) row).videoObjectsString.get("id"))) {
                Ads.row(home.recyclerView, i).findViewById(R.id.mainLayout).performClick();
                return;
            }
        }
        throw new AssertionError("no row for video " + id);
    }

    /** Waits until the video's preroll shows in the player, ready to play (its tap handled). */
    private void awaitAd(final String id) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id.equals(MainActivity.currentVideo.videoObjectsString.get("id")) && player.getCurrentAd() != null
                        && player.findViewById(R.id.layoutPreroll).getVisibility() == View.VISIBLE && player.getPlayerState();
            }

            @Override
            public String toString() {
                return "the preroll of " + id;
            }
        });
    }

    /** Waits until the video itself plays. */
    private void awaitContent(final String id) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.videoPlaying && player.getCurrentAd() == null && !player.isImaAd()
                        && player.getContentUri().toString().equals(server.url() + "/media/video/" + id + ".mp4");
            }

            @Override
            public String toString() {
                return "video " + id + " playing";
            }
        });
    }

    /** The VAST tracking events of an ad at one level (wrapper, inline, ima) that reached the ad server. */
    private TreeSet<String> events(String ad, String level) {
        TreeSet<String> events = new TreeSet<>();
        for (Hit hit : server.hits(StandInServer.AD_SERVER)) {
            if (hit.path.equals("/track") && ad.equals(hit.param("ad")) && level.equals(hit.param("l"))) {
                events.add(hit.param("e"));
            }
        }
        return events;
    }
}
