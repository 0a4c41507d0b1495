package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.WallPostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Deep links (the redirections of wall posts, banners and the sponsor cover): resolveScheme takes a
 * link of each kind it knows to its place. The wall's photo and message links ask a logged-out
 * user to log in first.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty("stub.facebook.token");
    }

    @Test
    public void eachLinkGoesToItsPlace() throws Exception {
        System.setProperty("stub.facebook.token", "fb-ayse");
        main = run.start();
        // pages of the pager, each reached from another page
        Object[][] pages = {
                {"taylankaya://home", 0},
                {"taylankaya://wall", MainActivity.wallPositionMain},
                {"taylankaya://poll", MainActivity.surveyPositionMain},
                {"taylankaya://calendar", MainActivity.calendarPositionMain},
                {"taylankaya://socialfeed", MainActivity.socialFeedPosition},
                {"taylankaya://leaderboard", MainActivity.leaderboardPositionMain},
        };
        for (Object[] page : pages) {
            MainActivity.viewPager.setCurrentItem(page[1].equals(1) ? 2 : 1);
            follow((String) page[0]);
            assertEquals((String) page[0], page[1], MainActivity.viewPager.getCurrentItem());
        }

        // the leaderboard's own links, on its page
        for (String period : new String[]{"week", "month", "all"}) {
            follow("taylankaya://leaderboard/" + period);
            assertEquals(period, MainActivity.leaderboardFragment.notifString);
        }
        assertEquals(MainActivity.leaderboardPositionMain, MainActivity.viewPager.getCurrentItem());
        follow("taylankaya://leaderboard/point");
        assertEquals(View.VISIBLE, MainActivity.leaderboardFragment.getView().findViewById(R.id.layoutPointTable).getVisibility());
        follow("taylankaya://leaderboard/share");
        Intent share = started(Intent.ACTION_CHOOSER);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT).toString(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Taylan Kaya liderler tablosunda"));

        // a social feed of one service, on the feed's page
        follow("taylankaya://socialfeed/twitter");
        assertEquals("twitter", MainActivity.socialFeedFragment.getCurrentSocial());

        // a video and a playlist are fetched and played
        follow("taylankaya://video/5003#");
        AppRun.waitUntil(() -> MainActivity.currentVideo != null && "Stüdyo Günlüğü #1".equals(MainActivity.currentVideo.videoObjectsString.get("title")));
        follow("taylankaya://playlist/pl2");
        AppRun.waitUntil(() -> MainActivity.currentPlaylist != null && "Klipler".equals(MainActivity.currentPlaylist.playlistObjects.get("title"))
                && MainActivity.currentPlaylist.objects.size() == 6);

        // the live event and a web page open their screens
        follow("taylankaya://live");
        assertEquals(LiveActivity.class.getName(), started(null).getComponent().getClassName());
        follow("https://kampanya.example/mavi");
        Intent web = started(null);
        assertEquals(AdBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://kampanya.example/mavi", web.getStringExtra("url"));

        // photo and message on the wall: a logged-out user is asked to log in first (Facebook)
        follow("taylankaya://wall/photo");
        LoginTest.tapLogin(R.id.imgFacebookLogin);
        LoginTest.answerLogin(main, Activity.RESULT_OK);
        AppRun.waitUntil(() -> main.menuPictureSet);
        follow("taylankaya://wall/photo");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.layoutGallery) != null);
        follow("taylankaya://wall/message");
        Intent post = started(null);
        assertEquals(WallPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("#TaylanKaya", post.getStringExtra("hashtag"));
    }

    /**
     * A link is followed as the app follows a redirection, once what the last one loads has come
     * (the app's lists and players do not expect an answer that arrives after the user moved on).
     */
    private void follow(String link) throws Exception {
        JobSteps.settle();
        shadowOf(main).clearNextStartedActivities();
        MainActivity.resolveScheme(link, main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the link started (of this action, when given). */
    private Intent started(final String action) throws Exception {
        AppRun.waitUntil(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && (action == null || action.equals(next.getAction()));
        });
        return shadowOf(main).getNextStartedActivity();
    }
}
