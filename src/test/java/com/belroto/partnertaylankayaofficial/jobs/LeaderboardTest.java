/*
 * Drives the leaderboard tab of MainActivity's pager through AppRun and the JobSteps helpers, and
 * reads rankings from the adapter's data list rather than only from the drawn rows. The signed-in
 * test needs its steps in order: the sign-in comes before the page switch, JobSteps.settle follows
 * each change so every request chain has ended, and clearNextStartedActivities comes before each
 * tap whose started intent is read. The private helpers at the end turn the adapter's mixed list
 * of headers and users into positions and "#rank name" strings.
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.ProfileActivity;
import com.belroto.partnertaylankayaofficial.adapters.LeaderboardUserTimelineAdapter;
import com.belroto.partnertaylankayaofficial.models.LeaderboardHeader;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The leaderboard tab (LeaderboardFragment) against the stand-in server's users and activities:
 * 16 ranked users, 14 to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * Pager index of the leaderboard tab; both tests switch MainActivity.viewPager to it only
     * after the app has started.
     */
    private static final int LEADERBOARD_PAGE = 7;

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // A fresh run for each test; tearDown stops it, so no server or app state carries over
        // between tests.
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void signedInUserSeesPagedRankingsHerPlaceAndSharesIt() throws Exception {
        MainActivity activity = run.start();
        // Lets the start-up request chain end before the login sheet is opened.
        JobSteps.settle();
        // Elif (seed user 105) signs in with Google: 4th this week, 5th this month
        JobSteps.signInWithGoogle(activity, JobSteps.profileLoginSheet(activity), "g-elif", "105");
        // The switch comes after user 105 is stored, and the settle that follows lets the page's
        // requests end before anything on it is read.
        MainActivity.viewPager.setCurrentItem(LEADERBOARD_PAGE);
        JobSteps.settle();

        View page = MainActivity.leaderboardFragment.getView();
        // The points table is already filled here, though hidden until the button is tapped: 6
        // rows, the last of which is checked further down.
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.recyclerViewPointTable)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutBottomUserRankingsUserDetails).getVisibility());
        assertEquals("Elif Şahin", text(page, R.id.txtUserRankingsMyName));
        assertEquals("60 puan", text(page, R.id.txtUserRankingsMyPoints));

        RecyclerView rankings = (RecyclerView) page.findViewById(R.id.recyclerViewUserRankings);
        List<String> week = users(rankings);
        // One page of 14; users() skips the header item, so this counts ranked users only.
        assertEquals(14, week.size());
        assertEquals(Arrays.asList("#1 Zeynep Kaya", "#2 Ayşe Yılmaz", "#3 Mehmet Demir", "#4 Elif Şahin"), week.subList(0, 4));
        // her own row shows her place
        assertEquals("#4", text(row(rankings, data(rankings).indexOf(find(rankings, "Elif Şahin"))), R.id.txtUserPosition));

        // the end of the list brings the next page
        rankings.scrollToPosition(rankings.getAdapter().getItemCount() - 1);
        JobSteps.settle();
        // After the second page there are 16 users; subList(13, 16) holds the 14th to 16th, so the
        // first page's last row #14 is followed by the two new ones.
        assertEquals(Arrays.asList("#14 Tolga Şen", "#15 İrem Doğan", "#16 Can Öztürk"), users(rankings).subList(13, 16));

        // a tap on a user opens her profile
        shadowOf(activity).clearNextStartedActivities();
        // The row is found by the user's index in the adapter's data, used as the adapter
        // position, and the tap goes to its name view.
        row(rankings, data(rankings).indexOf(find(rankings, "Zeynep Kaya"))).findViewById(R.id.txtUserItemName).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("103", profile.getStringExtra("userId"));

        // this month's ranking, and its next page
        row(rankings, header(rankings)).findViewById(R.id.txtThisMonth).performClick();
        // Waits out the month ranking's requests; the stored all-time place checked below arrives
        // in this same chain.
        JobSteps.settle();
        assertEquals("260 puan", text(page, R.id.txtUserRankingsMyPoints));
        assertEquals(Arrays.asList("#1 Mehmet Demir", "#2 Ayşe Yılmaz", "#3 Zeynep Kaya", "#4 Deniz Aydın", "#5 Elif Şahin"), users(rankings).subList(0, 5));
        rankings.scrollToPosition(rankings.getAdapter().getItemCount() - 1);
        JobSteps.settle();
        // The month ranking also reaches 16 users after its next page; indexes 14 and 15 are its
        // last two.
        assertEquals(Arrays.asList("#15 İrem Doğan", "#16 Can Öztürk"), users(rankings).subList(14, 16));
        // the all-time ranking came too, with her place in it
        assertEquals("7", MainActivity.localStorage.getString("leaderboard_position_all", ""));

        // the button shows the points table first, then shares her weekly place
        View button = page.findViewById(R.id.txtViewButton);
        // The first tap only reveals the points table; the second tap, below, starts the share
        // chooser.
        button.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutPointTable).getVisibility());
        View last = row((RecyclerView) page.findViewById(R.id.recyclerViewPointTable), 5);
        assertEquals("Yorum yap", text(last, R.id.txtPointTableItemDesc));
        assertEquals("3", text(last, R.id.txtPointTableItemPoint));
        shadowOf(activity).clearNextStartedActivities();
        button.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared place is the weekly one, 4, not the month's 5, though the month ranking is
        // the one on screen.
        assertEquals("Taylan Kaya liderler tablosunda 4. sıradayım!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNobodySignedInTheLoginPanelShowsAndAsksToSignIn() throws Exception {
        run.start();
        JobSteps.settle();
        MainActivity.viewPager.setCurrentItem(LEADERBOARD_PAGE);
        JobSteps.settle();

        View page = MainActivity.leaderboardFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutBottomUserRankingsLogin).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layoutBottomUserRankingsUserDetails).getVisibility());
        assertEquals("Puan toplamak için giriş yap", text(page, R.id.txtUserRankingsLogin));
        // Rankings load with nobody signed in; only the bottom panel differs.
        assertTrue(users((RecyclerView) page.findViewById(R.id.recyclerViewUserRankings)).contains("#1 Zeynep Kaya"));

        page.findViewById(R.id.textLogin).performClick();
        // The sheet may open after the tap returns, so the test waits for a showing dialog before
        // reading it.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Takipçi Ligi'ni görüntülemek için sosyal medya hesaplarınızı kullanabilirsiniz!",
                ((TextView) sheet.findViewById(R.id.txtLoginDialog)).getText().toString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row shown for an adapter position, scrolled into view. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // Scrolling first makes the RecyclerView bind a holder for a position that may be off
        // screen; the wait covers the layout pass that follows.
        list.scrollToPosition(position);
        AppRun.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Object> data(RecyclerView list) {
        // The adapter's list mixes LeaderboardHeader and LeaderboardUser items, and its indexes
        // are what the other helpers search.
        return ((LeaderboardUserTimelineAdapter) list.getAdapter()).data;
    }

    /**
     * Position of the first header item; with none, the AssertionError fails the test.
     */
    private static int header(RecyclerView list) {
        for (int i = 0; i < data(list).size(); i++) {
            if (data(list).get(i) instanceof LeaderboardHeader) {
                return i;
            }
        }
        throw new AssertionError("no header");
    }

    /**
     * First user with exactly this name; later duplicates are never reached, and a missing name
     * fails the test.
     */
    private static LeaderboardUser find(RecyclerView list, String name) {
        for (Object o : data(list)) {
            if (o instanceof LeaderboardUser && ((LeaderboardUser) o).getName().equals(name)) {
                return (LeaderboardUser) o;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Formats each user as "#" + position + " " + name in data order, for example "#4 Elif Şahin",
     * skipping headers.
     */
    private static List<String> users(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object o : data(list)) {
            if (o instanceof LeaderboardUser) {
                out.add("#" + ((LeaderboardUser) o).getPosition() + " " + ((LeaderboardUser) o).getName());
            }
        }
        return out;
    }
}
