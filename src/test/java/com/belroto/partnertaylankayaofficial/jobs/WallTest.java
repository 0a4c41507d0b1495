package com.belroto.partnertaylankayaofficial.jobs;

import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.get;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.rowShowing;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.Endpoints;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.standin.StandInServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The wall tab: its posts with the pinned and sponsored ones, the next page on scrolling, and the
 * post actions (like, unlike, hate, delete) against the stand-in server; a wall without a hashtag
 * heads its posts with the small header. A post's comments are CommentsTest's.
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
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void postsPagesAndPostActions() throws Exception {
        run.start();
        final RecyclerView list = openWall();

        // the sponsored and the partner's pinned posts lead, marked, above the newest post
        RecyclerView.ViewHolder sponsored = rowShowing(list, "Sponsorlu: Yeni kulaklık kampanyası");
        assertEquals(View.VISIBLE, sponsored.itemView.findViewById(R.id.imgSecondIndicator).getVisibility());
        int sponsoredAt = sponsored.getAdapterPosition();
        RecyclerView.ViewHolder pinned = rowShowing(list, "Hoş geldiniz! Duvarımıza yazmayı unutmayın. #TaylanKaya");
        assertEquals(View.VISIBLE, pinned.itemView.findViewById(R.id.imgSecondIndicator).getVisibility());
        int pinnedAt = pinned.getAdapterPosition();
        assertTrue(sponsoredAt < pinnedAt && pinnedAt < rowShowing(list, NEWEST).getAdapterPosition());

        // scrolling to the end loads the next, older page
        final int firstPage = list.getAdapter().getItemCount();
        SocialFeedTest.row(list, firstPage - 1);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() > firstPage);
        rowShowing(list, "Dün akşamki konser muhteşemdi! #TaylanKaya");

        // signed out, a like asks to sign in and sends nothing; the user signs in from there
        rowShowing(list, NEWEST).itemView.findViewById(R.id.likeLayout).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) login.findViewById(R.id.txtLoginDialog)).getText().toString().contains("beğenebilmek için"));
        JobSteps.signInWithGoogle(run.activity, login, "g-elif", "105");
        assertEquals("21", post("6120").getString("likes"));

        // like, unlike and hate reach the server; the count on screen follows the likes
        RecyclerView.ViewHolder post = rowShowing(list, NEWEST);
        post.itemView.findViewById(R.id.likeLayout).performClick();
        assertEquals("22", text(post, R.id.txtViewLikeCount));
        waitForServer("6120", "likes", "22");
        post = rowShowing(list, NEWEST);
        post.itemView.findViewById(R.id.likeLayout).performClick();
        assertEquals("21", text(post, R.id.txtViewLikeCount));
        waitForServer("6120", "likes", "21");
        // the rows have no hate control: the wall's own listener call is what a hate tap would make
        MainActivity.wallFragment.onHateClick("6120");
        waitForServer("6120", "hates", "1");

        // the user's own post, and only that, has a delete button; confirming removes it here and on the server
        assertEquals(View.GONE, rowShowing(list, NEWEST).itemView.findViewById(R.id.imgDelete).getVisibility());
        View delete = rowShowing(list, OWN).itemView.findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete).performClick();
        AppRun.waitUntil(() -> post("6117") == null);
        assertFalse(shows(list, OWN));
    }

    @Test
    public void aWallWithoutHashtagHasTheSmallHeaderWhoseButtonsStillWork() throws Exception {
        StandInServer plain = JobSteps.serverWith(run, "\"settings\"", "\"hashtag\": \"#TaylanKaya\"", "\"hashtag\": \"\"");
        try {
            run.start();
            View header = SocialFeedTest.row(openWall(), 0).itemView;
            assertNull(header.findViewById(R.id.txtTitle));
            // the gifts button asks the user to log in first
            header.findViewById(R.id.clickVirtualLayout).performClick();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtLoginDialog));
        } finally {
            plain.stop();
        }
    }

    /** Selects the wall tab and waits until its posts show. */
    static RecyclerView openWall() throws Exception {
        MainActivity.viewPager.setCurrentItem(MainActivity.wallPositionMain);
        AppRun.waitUntil(() -> MainActivity.wallFragment != null && MainActivity.wallFragment.getView() != null);
        final RecyclerView list = (RecyclerView) MainActivity.wallFragment.getView().findViewById(R.id.recyclerView);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 8);
        JobSteps.settle();
        return list;
    }

    /** Whether a row of the list shows the message. */
    static boolean shows(RecyclerView list, String message) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = SocialFeedTest.row(list, i).itemView.findViewById(R.id.txtViewMessage);
            if (view != null && ((TextView) view).getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** A wall post as the stand-in server has it now; null when it has none. */
    static JSONObject post(String id) throws Exception {
        JSONObject post = new JSONObject(get(HostOverride.rewrite(Endpoints.getChannelWallPost(id, "1", "1", "android", "tr", "1"))));
        return post.has("id") ? post : null;
    }

    private static void waitForServer(final String id, final String key, final String value) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post(id).getString(key).equals(value);
            }
        });
    }
}
