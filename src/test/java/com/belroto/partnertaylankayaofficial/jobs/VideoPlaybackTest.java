/*
 * Drives the app under Robolectric through video playback. Each test builds an AppRun, opens a
 * home list tab through HomeListsTest, taps a video row, then polls with AppRun.waitUntil until
 * the player's content URI and state match. The static helpers are package-visible so other job
 * tests can reuse the same tap-and-wait steps. serverSimilars and serverSearch read the same JSON
 * the app reads, straight from run.server, so expected orders come from the server rather than
 * from fixed lists. The exoplayer.duration property is set before AppRun is built and cleared only
 * after it stops, and rating tests swap the server through JobSteps.serverWith and stop it in
 * finally blocks.
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.standin.StandInServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Playing a video: a tapped list item plays in the player panel (after its ads), with the list
 * under the player, HD, fullscreen, minimize and maximize, and the next video when one ends.
 * The player stand-in plays each source for exoplayer.duration (3 s here) of Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    /**
     * Reassigned by HomeListsTest.restart in the rating and session tests, so tearDown always
     * stops whichever run is current at the end.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // Set before the AppRun is created and cleared only after it stops, so the 3000 ms length
        // holds for the app's whole life in the test.
        System.setProperty("exoplayer.duration", "3000");
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        // The finally keeps run.stop and the property reset happening even when settle throws, so
        // one failing test does not leave its app or duration behind for the next.
        try {
            // the app's requests end first, so that no answer reaches the next test's app
            JobSteps.settle();
        } finally {
            run.stop();
            System.clearProperty("exoplayer.duration");
        }
    }

    /**
     * String.valueOf means a null URI yields the text "null" rather than throwing, so waits can
     * poll before anything has been loaded.
     */
    static String playing() {
        return String.valueOf(MainActivity.videoPlayer.getContentUri());
    }

    /**
     * Matches by suffix, so callers need not know the server's base URL. It also needs isPlaying,
     * so a source that is loaded but paused does not satisfy it. The toString text names both the
     * wanted path and the URI actually loaded.
     */
    static void waitPlaying(final String path) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return playing().endsWith(path) && MainActivity.videoPlayer.isPlaying(); }
            public String toString() { return "playing " + path + ", is " + playing(); }
        });
    }

    /**
     * Returns the index of the first Item.Video at or after from, skipping the list's other row
     * kinds, or -1 when none follows. For example, objects [banner, video, video] with from 0 give
     * 1.
     */
    static int firstVideo(ListViewFragment f, int from) {
        for (int i = from; i < f.playlist.objects.size(); i++) {
            if (f.playlist.objects.get(i) instanceof Item.Video) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Idling the main looper after the scroll lets the RecyclerView lay out the row, so
     * findViewHolderForAdapterPosition can return its holder. The returned id is read from the
     * playlist object at that position, so position must point at an Item.Video.
     */
    static String tapVideo(ListViewFragment f, int position) throws Exception {
        f.recyclerView.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        f.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainLayout).performClick();
        return ((Item.Video) f.playlist.objects.get(position)).videoObjectsString.get("id");
    }

    /**
     * Keeps only video ids, in list order, so lists can be compared with the server's id lists
     * whatever other rows they hold.
     */
    static List<String> ids(List<Object> objects) {
        List<String> out = new ArrayList<>();
        for (Object o : objects) {
            if (o instanceof Item.Video) {
                out.add(((Item.Video) o).videoObjectsString.get("id"));
            }
        }
        return out;
    }

    /**
     * Asks the similars endpoint with the same user and page size as the app. The \A delimiter
     * makes Scanner.next return the whole body, which must be a bare JSON array. The ids come back
     * in the server's order.
     */
    private List<String> serverSimilars(String video) throws Exception {
        URL url = new URL(run.server.url() + "/panel.videoportal.example/json/newapi/getChannelVideoSimilars?video=" + video + "&user=3120&perPage=15");
        InputStream in = url.openStream();
        JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i).getString("id"));
        }
        return out;
    }

    /**
     * DOWN and UP go to the same point 50 ms apart, short enough to read as a tap rather than a
     * press or drag.
     */
    private static void tapAt(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedVideoPlaysWithItsSimilarsAndTheNextFollows() throws Exception {
        // start returns the MainActivity, kept for its orientation and fullscreen fields.
        final MainActivity activity = run.start();
        ListViewFragment popular = HomeListsTest.tab(1);
        final String id = tapVideo(popular, firstVideo(popular, 0));

        // the preroll first, then the video's own file from getChannelVideo
        waitPlaying("/pixel.adserver.example/creative/7021.mp4");
        waitPlaying("/media/video/" + id + ".mp4");
        assertEquals(View.VISIBLE, MainActivity.draggableView.getVisibility());
        assertTrue(MainActivity.draggableView.isMaximized());
        // under the player: the video, then its similar videos as the server lists them
        List<String> expected = new ArrayList<>();
        expected.add(id);
        expected.addAll(serverSimilars(id));
        assertEquals(expected, ids(MainActivity.currentPlaylist.objects));
        // One adapter row per playlist entry, so every similar video is listed under the player.
        assertEquals(MainActivity.currentPlaylist.objects.size(), MainActivity.recyclerViewSimilarVideos.getAdapter().getItemCount());

        // HD switches the player to the video's HD file
        MainActivity.videoPlayer.findViewById(R.id.imgPlayerHD).performClick();
        waitPlaying("/media/video/" + id + "-hd.mp4");

        // fullscreen asks for landscape; the turned screen goes full, the button comes back
        MainActivity.videoPlayer.findViewById(R.id.imgbtnExitFullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // The qualifier change alone does nothing until configurationChange delivers it to the
        // activity.
        run.controller.configurationChange();
        assertTrue(activity.isFullScreen);
        assertEquals(View.GONE, activity.draggableBottomView.getVisibility());
        MainActivity.videoPlayer.findViewById(R.id.imgbtnExitFullscreen).performClick();
        assertFalse(activity.isFullScreen);
        assertEquals(View.VISIBLE, activity.draggableBottomView.getVisibility());
        // Back to portrait before minimizing, so the later steps run in the normal layout.
        RuntimeEnvironment.setQualifiers("+port");
        run.controller.configurationChange();

        // the panel minimizes by its button and comes back with a tap on the small player
        MainActivity.videoPlayer.findViewById(R.id.imgMinimizeBtn).performClick();
        AppRun.waitUntil(new Callable<Boolean>() { public Boolean call() { return MainActivity.draggableView.isMinimized(); } });
        // Child 0 is the draggable's top view; after minimizing, a point 20 px inside its
        // bottom-right corner falls on the small player. With right 400 and bottom 225 the tap
        // lands at 380, 205.
        View top = MainActivity.draggableView.getChildAt(0);
        float[] corner = {top.getRight() - 20, top.getBottom() - 20};
        tapAt(MainActivity.draggableView, corner[0], corner[1]);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return MainActivity.draggableView.isMaximized() && MainActivity.videoPlayer.isPlaying(); }
            public String toString() { return "maximized " + MainActivity.draggableView.isMaximized() + " and playing " + playing() + " " + MainActivity.videoPlayer.getState(); }
        });

        // at its end (and its postroll) the next video of the list plays, with its own similars
        final String next = expected.get(1);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return next.equals(MainActivity.currentVideo.videoObjectsString.get("id")); }
            // The toString dumps the index, state and panel flags to show where the move to the
            // next video stopped.
            public String toString() { return "next " + next + " cur " + MainActivity.currentVideo.videoObjectsString.get("id") + " idx " + MainActivity.currentIndex + " playing " + playing() + " " + MainActivity.videoPlayer.getState() + " " + MainActivity.videoPlayer.isPlaying() + " min " + MainActivity.draggableView.isMinimized() + " max " + MainActivity.draggableView.isMaximized(); }
        });
        waitPlaying("/media/video/" + next + ".mp4");
    }

    @Test
    public void theLastVideoOfAPlaylistIsFollowedByTheFirst() throws Exception {
        run.start();
        final ListViewFragment playlist = HomeListsTest.tab(3);
        // every page of the playlist: 25 videos
        for (int n : new int[] {10, 20, 25}) {
            // Waiting for 10, then 20, then 25 videos and scrolling to the end each time makes the
            // list load every page in turn. The last scroll only checks that no more come.
            HomeListsTest.waitVideos(playlist, n);
            HomeListsTest.scrollToEnd(playlist);
        }
        // Walks back past trailing rows that are not videos, so last is the final video's index.
        int last = playlist.playlist.objects.size() - 1;
        while (!(playlist.playlist.objects.get(last) instanceof Item.Video)) {
            last--;
        }
        String id = tapVideo(playlist, last);
        waitPlaying("/media/video/" + id + ".mp4");
        // When the last video ends, playback wraps to the playlist's first video, at index 0.
        final String first = ids(playlist.playlist.objects).get(0);
        waitPlaying("/media/video/" + first + ".mp4");
        assertEquals(first, MainActivity.currentVideo.videoObjectsString.get("id"));
        assertEquals(0, MainActivity.currentIndex);

        // a video tapped in the playlist under the player plays, and the playlist stays
        final List<String> shown = ids(MainActivity.currentPlaylist.objects);
        // Position 2 in the under-player list is compared with shown.get(2), so adapter positions
        // must line up with currentPlaylist.objects.
        Ads.row(MainActivity.recyclerViewSimilarVideos, 2).findViewById(R.id.rootView).performClick();
        waitPlaying("/media/video/" + shown.get(2) + ".mp4");
        assertEquals(shown, ids(MainActivity.currentPlaylist.objects));
    }

    @Test
    public void aVideoThePortalNoLongerServesDoesNotPlay() throws Exception {
        run.start();
        ListViewFragment playlist = HomeListsTest.tab(3);
        HomeListsTest.waitVideos(playlist, 10);
        int position = firstVideo(playlist, 0);
        // The video is removed on the server after the list has loaded it, so the row is still
        // there to tap.
        run.server.removeVideo(((Item.Video) playlist.playlist.objects.get(position)).videoObjectsString.get("id"));
        tapVideo(playlist, position);
        // getChannelVideo answers 404: no details, so the panel stays closed and nothing plays
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Not VISIBLE rather than GONE, so either hidden state passes.
        assertNotEquals(View.VISIBLE, MainActivity.draggableView.getVisibility());
        assertEquals("", playing());
    }

    /** The titles the portal itself lists for a query. */
    private List<String> serverSearch(String query) throws Exception {
        // Unlike the similars endpoint, this answer is an object whose ids sit under "results".
        URL url = new URL(run.server.url() + "/panel.videoportal.example/json/newapi/getChannelSearchResults?user=3120&query=" + query + "&perPage=15");
        InputStream in = url.openStream();
        JSONArray array = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
        in.close();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i).getString("id"));
        }
        return out;
    }

    @Test
    public void aSearchListsTheMatchesAndAResultPlays() throws Exception {
        final MainActivity activity = run.start();
        // the search opens on the weekly most watched list; the user types after it shows
        activity.onOptionsItemSelected(activity.searchItem);
        // Idling 300 ms lets the delayed UI of the opened search show the title.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.txtSearchTitle.getVisibility());

        // a query that matches nothing: the "no results" line, no list
        activity.searchView.setQuery("zzqx", true);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return activity.txtsearchError.getVisibility() == View.VISIBLE; }
        });
        // The results list is hidden when nothing matches.
        assertEquals(View.GONE, activity.listSearchResults.getVisibility());

        // a query that matches: the portal's results, in its order
        activity.searchView.setQuery("akustik", true);
        AppRun.waitUntil(new Callable<Boolean>() {
            // Checking the adapter's identity makes sure the list shows the search results rather
            // than another list's adapter.
            public Boolean call() { return activity.listSearchResults.getVisibility() == View.VISIBLE && activity.listSearchResults.getAdapter() == activity.searchedPlaylistAdapter; }
        });
        assertEquals(View.GONE, activity.txtsearchError.getVisibility());
        List<String> expected = serverSearch("akustik");
        // At least two results are needed, since the second result, index 1, is tapped below.
        assertTrue(expected.size() > 1);
        assertEquals(expected, ids(MainActivity.searchedVideosPL.objects));
        assertEquals(expected.size(), activity.listSearchResults.getAdapter().getCount());

        // a tapped result plays (after its preroll)
        AppRun.waitUntil(new Callable<Boolean>() { public Boolean call() { return MainActivity.weeklyMostWatchedPL != null; } });
        // The tap goes through performItemClick with a row view built by getView at position 1, so
        // it needs no layout pass.
        activity.listSearchResults.performItemClick(activity.listSearchResults.getAdapter().getView(1, null, activity.listSearchResults), 1, 1);
        waitPlaying("/media/video/" + expected.get(1) + ".mp4");
        assertEquals(expected.get(1), MainActivity.currentVideo.videoObjectsString.get("id"));
    }

    @Test
    public void theShareButtonSendsTheVideosLink() throws Exception {
        final MainActivity activity = run.start();
        ListViewFragment popular = HomeListsTest.tab(1);
        String id = tapVideo(popular, firstVideo(popular, 0));
        waitPlaying("/media/video/" + id + ".mp4");

        // a Twitter app on the device gets its own entry, ending with the channel's handle
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        twitter.nonLocalizedLabel = "Twitter";
        // Registered for ACTION_SEND with text/plain, so the app's lookup of share targets finds
        // this Twitter entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        activity.imgbtnShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The first extra initial intent is the Twitter entry added for the app found above.
        Intent tweet = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT), tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(" @taylankaya @belroto"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String title = MainActivity.currentVideo.videoObjectsString.get("title");
        // The subject is the video's title, and the text below starts with it.
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // the video's short link, and the app's download link from the channel's share settings
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith(title + " - https://izl.sn/" + id + " - "));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Uygulamasını Indir: https://taylankaya.example/app"));
    }

    @Test
    public void aRatingSessionOfOneAsksAtTheFirstVideoOfTheFirstSessionOnly() throws Exception {
        // The server is swapped for one whose rating setting reads session 1 in place of 5.
        StandInServer server = JobSteps.serverWith(run, "\"rating\": {", "\"session\": \"5\"", "\"session\": \"1\"");
        try {
            run.start();
            ListViewFragment popular = HomeListsTest.tab(1);
            tapVideo(popular, firstVideo(popular, 0));
            AppRun.waitUntil(new Callable<Boolean>() {
                public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtRate) != null; }
            });
            // Remind later closes the prompt without opening the store.
            ShadowDialog.getLatestDialog().findViewById(R.id.txtRemindLater).performClick();
            // the session is over: the next start's video plays and nothing asks
            run = HomeListsTest.restart(run);
        } finally {
            server.stop();
        }
        // The restarted run gets the same session-1 setting again. With the first session over,
        // this time no prompt should come.
        server = JobSteps.serverWith(run, "\"rating\": {", "\"session\": \"5\"", "\"session\": \"1\"");
        try {
            run.start();
            ListViewFragment popular = HomeListsTest.tab(1);
            String id = tapVideo(popular, firstVideo(popular, 0));
            waitPlaying("/media/video/" + id + ".mp4");
            // Every shown dialog is checked, not only the latest, so no rating dialog may still be
            // showing.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing() && d.findViewById(R.id.txtRate) != null);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void theRatingPromptComesInTheSetSessionAndLeadsToTheStore() throws Exception {
        // the channel's rating setting asks in the fifth session: four come and go first
        for (int i = 0; i < 4; i++) {
            run.start();
            // Each start and restart makes one session, so four go by before the fifth start
            // below.
            run = HomeListsTest.restart(run);
        }
        final MainActivity activity = run.start();
        ListViewFragment popular = HomeListsTest.tab(1);
        tapVideo(popular, firstVideo(popular, 0));
        // the video's start brings the prompt, with the channel's text
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtRate) != null; }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Uygulamamızı beğendiysen bize puan ver!", ((TextView) prompt.findViewById(R.id.txtHelpUs)).getText().toString());
        // Rate dismisses the prompt and opens the store page of the app's own package.
        prompt.findViewById(R.id.txtRate).performClick();
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
