package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.CommentActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The wall tab: its posts with the pinned and sponsored ones, the next page on scrolling, and the
 * post actions (like, unlike, hate, delete, comments) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

    private static final String NEWEST = "Bugün Taylan Kaya dinleme günü #TaylanKaya";
    private static final String OWN = "Gitar dersi videosuyla Sen Gidince'yi çalmayı öğrendim #TaylanKaya";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
        System.clearProperty("stub.google.idToken");
    }

    @Test
    public void postsPagesAndPostActions() throws Exception {
        run.start();
        final RecyclerView list = WallSteps.openWall();

        // the sponsored and the partner's pinned posts lead, marked, above the newest post
        View sponsored = WallSteps.row(list, "Sponsorlu: Yeni kulaklık kampanyası");
        int sponsoredAt = list.getChildAdapterPosition(sponsored);
        assertEquals(View.VISIBLE, sponsored.findViewById(R.id.imgSecondIndicator).getVisibility());
        View pinned = WallSteps.row(list, "Hoş geldiniz! Duvarımıza yazmayı unutmayın. #TaylanKaya");
        int pinnedAt = list.getChildAdapterPosition(pinned);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.imgSecondIndicator).getVisibility());
        int newestAt = list.getChildAdapterPosition(WallSteps.row(list, NEWEST));
        assertTrue(sponsoredAt < pinnedAt && pinnedAt < newestAt);

        // scrolling to the end loads the next, older page
        final int firstPage = list.getAdapter().getItemCount();
        list.scrollToPosition(firstPage - 1);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() > firstPage);
        assertNotNull(WallSteps.waitFor(list, "Dün akşamki konser muhteşemdi! #TaylanKaya"));

        // signed out, a like asks to sign in and sends nothing; the user signs in from there
        WallSteps.row(list, NEWEST).findViewById(R.id.likeLayout).performClick();
        assertTrue(WallSteps.shows(WallSteps.dialog().findViewById(R.id.txtLoginDialog), "beğenebilmek için"));
        WallSteps.googleLogin(run.activity, "g-elif");
        assertEquals("21", WallSteps.post(run, "6120").getString("likes"));

        // like, unlike and hate reach the server; the count on screen follows the likes
        View post = WallSteps.row(list, NEWEST);
        post.findViewById(R.id.likeLayout).performClick();
        assertEquals("22", WallSteps.text(post, R.id.txtViewLikeCount).trim());
        AppRun.waitUntil(() -> WallSteps.post(run, "6120").getString("likes").equals("22"));
        post.findViewById(R.id.likeLayout).performClick();
        assertEquals("21", WallSteps.text(post, R.id.txtViewLikeCount).trim());
        AppRun.waitUntil(() -> WallSteps.post(run, "6120").getString("likes").equals("21"));
        // the rows have no hate button: the wall's own listener call is what a hate tap would make
        MainActivity.wallFragment.onHateClick("6120");
        AppRun.waitUntil(() -> WallSteps.post(run, "6120").getString("hates").equals("1"));

        // a post's comments open CommentActivity, which shows them
        WallSteps.row(list, "Yeni albüm ne zaman? #TaylanKaya").findViewById(R.id.commentLayout).performClick();
        Intent comments = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("6108", comments.getStringExtra("id"));
        CommentActivity commentScreen = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        WallSteps.waitFor((RecyclerView) commentScreen.findViewById(R.id.recyclerView), "Bence yakında! #18");

        // the user's own post has a delete button; confirming removes it here and on the server
        assertEquals(View.GONE, WallSteps.row(list, NEWEST).findViewById(R.id.imgDelete).getVisibility());
        View own = WallSteps.row(list, OWN);
        assertEquals(View.VISIBLE, own.findViewById(R.id.imgDelete).getVisibility());
        own.findViewById(R.id.imgDelete).performClick();
        WallSteps.dialog().findViewById(R.id.txtDelete).performClick();
        AppRun.waitUntil(() -> WallSteps.post(run, "6117") == null);
        assertNull(WallSteps.row(list, OWN));
    }
}
