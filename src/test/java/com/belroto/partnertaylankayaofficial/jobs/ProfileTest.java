package com.belroto.partnertaylankayaofficial.jobs;

import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.row;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.rowShowing;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile screen: another user's, opened from a wall post, and one's own from the menu, each
 * with the user's card and wall posts, and the post actions there.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String MEHMET = "Herkese iyi hafta sonları #TaylanKaya";
    private static final String ELIF = "Harbiye'de buluşalım! #TaylanKaya";
    private static final String ELIF_DELETED = "İzmir konserine kim geliyor? #TaylanKaya";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void profilesShowTheUserAndTheirPostsWithTheirActions() throws Exception {
        run.start();
        RecyclerView wall = WallTest.openWall();

        // a post's avatar opens its author's profile: name and points, no coins, only that user's posts
        rowShowing(wall, MEHMET).itemView.findViewById(R.id.imgAvatar).performClick();
        Intent intent = shadowOf(run.activity).getNextStartedActivity();
        assertEquals("102", intent.getStringExtra("userId"));
        RecyclerView list = open(intent, 4);
        assertEquals("Mehmet Demir", text(row(list, 0), R.id.textViewNameTitle));
        assertEquals(View.GONE, row(list, 0).itemView.findViewById(R.id.textViewCoinCount).getVisibility());
        assertFalse(WallTest.shows(list, ELIF));

        // signed out, a like there asks to sign in and nothing is counted
        rowShowing(list, MEHMET).itemView.findViewById(R.id.likeLayout).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(((TextView) login.findViewById(R.id.txtLoginDialog)).getText().toString().startsWith("Paylaşımı beğenebilmek için"));
        JobSteps.settle();
        assertEquals("3", WallTest.post("6110").getString("likes"));
        login.dismiss();

        // signed in, one's own profile from the menu: the stored name, coins and points, and own posts
        JobSteps.signInWithGoogle(run.activity, JobSteps.profileLoginSheet(run.activity), "g-elif", "105");
        run.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        list = open(shadowOf(run.activity).getNextStartedActivity(), 4);
        assertEquals("Elif Şahin", text(row(list, 0), R.id.textViewNameTitle));
        assertEquals("75", text(row(list, 0), R.id.textViewCoinCount));
        assertEquals("60", text(row(list, 0), R.id.textViewPosition));

        // a like counts on the server; one's own post is deleted there and on the server
        rowShowing(list, ELIF).itemView.findViewById(R.id.likeLayout).performClick();
        assertEquals("18", text(rowShowing(list, ELIF), R.id.txtViewLikeCount));
        AppRun.waitUntil(() -> WallTest.post("6111").getString("likes").equals("18"));
        rowShowing(list, ELIF_DELETED).itemView.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete).performClick();
        assertFalse(WallTest.shows(list, ELIF_DELETED));
        AppRun.waitUntil(() -> WallTest.post("6105") == null);
    }

    /** Opens the profile screen and waits for its rows: the user's card and the posts. */
    private static RecyclerView open(Intent intent, final int rows) throws Exception {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }
}
