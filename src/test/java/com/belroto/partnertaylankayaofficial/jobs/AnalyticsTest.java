package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.standin.Hit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Analytics from the start and from a video played off the home list: the Google Analytics,
 * comScore and Gemius hits, and Nstat's event URLs built from the server's event templates. With
 * no user logged in, no leaderboard event goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final String GA = "www.google-analytics.com";
    private static final String GEMIUS = "gatr.hit.gemius.pl";
    private static final String COMSCORE = "b.scorecardresearch.com";
    private static final String NSTAT = "logger.example";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // the renderer stand-in plays the preroll and the video for 10 s of the clock
        System.setProperty("exoplayer.duration", "10000");
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty("exoplayer.duration");
    }

    @Test
    public void startAndVideoSendTheirHits() throws Exception {
        MainActivity main = run.start();

        // the start: the home page's screen view on both trackers, Gemius' main count, Nstat's launch
        List<Hit> homepage = waitFor(GA, "cd", "/homepage", 2);
        Set<String> trackers = new HashSet<>();
        for (Hit hit : homepage) {
            trackers.add(hit.param("tid"));
        }
        assertEquals(2, trackers.size());
        assertEquals(1, waitFor(GA, "ea", "splash", 1).size());
        waitFor(GEMIUS, "id", "zabq9udH488an.FvbgWU3pew.BjI4HAGClfdOoDwq9..k7", 1);
        Hit launch = waitFor(NSTAT, "m", "launch", 1).get(0);
        assertEquals("l", launch.param("g"));
        assertEquals("partner-android:3120", launch.param("r"));
        assertEquals("a1b2c3d4e5f60718", launch.param("u"));

        // a video from the home list: the player's success, comScore's count with the title,
        // Gemius' second count and Nstat's start, whose fields follow the video template
        JobSteps.viewWithText(MainActivity.homeFragment.recyclerView, R.id.mainLayout, R.id.txtVideoTitle, "Akustik: Mavi").performClick();
        Hit score = waitFor(COMSCORE, "c6", "Akustik: Mavi", 1).get(0);
        assertEquals("/p", score.path);
        String id = MainActivity.currentVideo.videoObjectsString.get("id");
        waitFor(GA, "el", "player_success/video_" + id, 1);
        waitFor(GEMIUS, "id", "d11Kto_Y81.uOoGgEcx0OOUVrrHFpZt6uYZ.pfPazZz.P7", 1);
        Hit start = waitFor(NSTAT, "m", "start", 1).get(0);
        assertEquals("v", start.param("g"));
        assertTrue(start.param("r"), start.param("r").startsWith("partner-android:3120:"));

        // no user is logged in, so the app sends no leaderboard event
        for (Hit hit : run.server.hits(NSTAT)) {
            assertTrue(hit.toString(), !hit.param("m").startsWith("lb"));
        }
    }

    /**
     * Waits until this host has had at least so many hits whose field holds the value; for the
     * screen name (cd), screen views whose name ends with it.
     */
    private List<Hit> waitFor(final String host, final String field, final String value, final int count) throws Exception {
        final List<Hit> found = new ArrayList<>();
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found.clear();
                for (Hit hit : run.server.hits(host)) {
                    String got = hit.param(field);
                    boolean screen = field.equals("cd");
                    if (got != null && (screen ? got.endsWith(value) && "screenview".equals(hit.param("t")) : got.equals(value))) {
                        found.add(hit);
                    }
                }
                return found.size() >= count;
            }

            @Override
            public String toString() {
                return count + " hit(s) on " + host + " with " + field + "=" + value + "; had " + run.server.hits(host);
            }
        });
        return found;
    }
}
