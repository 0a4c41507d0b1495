package com.belroto.partnertaylankayaofficial.jobs;

import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.get;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.logInThrough;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.row;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.rowShowing;
import static com.belroto.partnertaylankayaofficial.jobs.SocialFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.CommentActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.utils.network.Endpoints;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The comments screen for a feed item and for a wall post: the post and its comments, older
 * comments, a new comment and a reply (after the login the app asks for), likes and hates on a
 * comment, and deleting one's own comment; a post without comments says so until the first comes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private AppRun run;
    private CommentActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // the Facebook sign-in stand-in logs in seed user 106 (Burak)
        System.setProperty("stub.facebook.token", "fb-burak");
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty("stub.facebook.token");
    }

    @Test
    public void feedItemComments() throws Exception {
        tapFeedComments("Mavi klibi yayında.");
        open("feed", "Mavi efsane #16", "Mavi efsane #1", "Mavi klibi yayında.");

        // an empty comment, or one that is only the reply's mention, is not sent
        send("");
        assertEquals("Lütfen geçerli bir mesaj yaz.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rowShowing(list, "Mavi efsane #16").itemView.findViewById(R.id.btnReplyComment).performClick();
        // a reply to another comment before sending takes that comment's mention instead
        rowShowing(list, "Mavi efsane #15").itemView.findViewById(R.id.btnReplyComment).performClick();
        assertEquals("Zeynep Kaya ", editText().getText().toString());
        screen.findViewById(R.id.txtSendButton).performClick();
        assertEquals("Lütfen geçerli bir mesaj yaz.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        editText().setText("");

        commentReplyLikeHateDelete(HostOverride.rewrite(Endpoints.getChannelFeedCommentsInitial("7105", "tr", "1")),
                "Mavi efsane #16", "Elif Şahin", "105", "Mavi efsane #15");
    }

    @Test
    public void wallPostComments() throws Exception {
        run.start();
        MainActivity.viewPager.setCurrentItem(MainActivity.wallPositionMain);
        final WallFragment wallFragment = MainActivity.wallFragment;
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView wall = (RecyclerView) wallFragment.getView().findViewById(R.id.recyclerView);
                return wall.getAdapter() != null && wall.getAdapter().getItemCount() > 8;
            }
        });
        // the wall lets go of its rows' taps while the reload that the page's selection started
        // runs: the tap is made until it opens the comments
        final RecyclerView wall = (RecyclerView) wallFragment.getView().findViewById(R.id.recyclerView);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rowShowing(wall, "Yeni albüm ne zaman? #TaylanKaya").itemView.findViewById(R.id.commentLayout).performClick();
                return shadowOf(run.activity).peekNextStartedActivity() != null;
            }
        });
        open("wall", "Bence yakında! #18", "Bence yakında! #1", "Yeni albüm ne zaman? #TaylanKaya");

        commentReplyLikeHateDelete(HostOverride.rewrite(Endpoints.getChannelWallPostCommentsInitial("6108", "tr", "1")),
                "Bence yakında! #18", "Elif Şahin", "105", "Bence yakında! #17");
    }

    @Test
    public void aPostWithoutCommentsSaysSoUntilTheFirstComes() throws Exception {
        tapFeedComments("Bu akşam Harbiye'deyiz! #TaylanKaya");
        show("feed");
        waitForRows(3);
        assertEquals("Bu akşam Harbiye'deyiz! #TaylanKaya", text(row(list, 0), R.id.txtViewMessage));
        assertEquals("Henüz yorum yok. İlk yorumu sen yaz!", ((TextView) row(list, 2).itemView).getText().toString());

        // the first comment takes the place of the note
        send("İstanbul'da görüşürüz!");
        logInThrough(ShadowDialog.getLatestDialog(), screen, "106");
        screen.findViewById(R.id.txtSendButton).performClick();
        waitForLast("İstanbul'da görüşürüz!");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Starts the app and taps the comments of the feed post with this message. */
    private void tapFeedComments(String post) throws Exception {
        run.start();
        MainActivity.viewPager.setCurrentItem(MainActivity.socialFeedPosition);
        final RecyclerView feed = (RecyclerView) MainActivity.socialFeedFragment.getView().findViewById(R.id.recyclerView);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter().getItemCount() >= 15;
            }
        });
        rowShowing(feed, post).itemView.findViewById(R.id.commentLayout).performClick();
    }

    /** Opens the comments screen the tap started, for a post from that place. */
    private void show(String from) {
        Intent intent = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(from, intent.getStringExtra("from"));
        screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /**
     * Opens the comments screen the tap started: the newest page of comments shows, and the top of
     * the list pages in the older ones, the post and the header above them.
     */
    private void open(String from, String newest, String oldest, String post) throws Exception {
        show(from);
        waitForRows(15);
        assertEquals(newest, text(row(list, 14), R.id.txtViewMessage));
        row(list, 0);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 15 && row(list, 0).itemView.findViewById(R.id.txtViewMessage) != null
                        && text(row(list, 0), R.id.txtViewMessage).equals(post);
            }
        });
        rowShowing(list, oldest);
    }

    private void commentReplyLikeHateDelete(String serverComments, String replyTo, String replyName, String replyId,
                                            String toLike) throws Exception {
        // a comment: the login is asked for first, then the comment goes up and shows last
        send("Harika olmuş!");
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        logInThrough(login, screen, "106");
        assertEquals("Harika olmuş!", editText().getText().toString());
        screen.findViewById(R.id.txtSendButton).performClick();
        waitForLast("Harika olmuş!");
        JSONObject mine = serverComment(serverComments, "Harika olmuş!");
        assertEquals("106", mine.getJSONObject("user").getString("id"));

        // a reply carries the mention, and shows it before the text
        rowShowing(list, replyTo).itemView.findViewById(R.id.btnReplyComment).performClick();
        assertEquals(replyName + " ", editText().getText().toString());
        editText().append("kesinlikle");
        screen.findViewById(R.id.txtSendButton).performClick();
        waitForLast(replyName + " kesinlikle");
        assertEquals(replyId, serverComment(serverComments, "kesinlikle").getJSONObject("mention").getString("id"));

        // a like counts on screen and on the server; a hate on the server (the comment row has no
        // hate control: it comes as the call the adapter's listener declares)
        RecyclerView.ViewHolder liked = rowShowing(list, toLike);
        liked.itemView.findViewById(R.id.likeLayout).performClick();
        assertEquals("1", text(liked, R.id.txtViewLikeCount));
        waitForServer(serverComments, toLike, "likes", "1");
        screen.onHateClick(serverComment(serverComments, toLike).getString("id"), "comment");
        waitForServer(serverComments, toLike, "hates", "1");

        // one's own comment, and only that, can be deleted: the row goes, and so does the server's
        assertEquals(View.GONE, rowShowing(list, toLike).itemView.findViewById(R.id.imgDelete).getVisibility());
        View delete = rowShowing(list, "Harika olmuş!").itemView.findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete).performClick();
        assertFalse(shows("Harika olmuş!"));
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverComment(serverComments, "Harika olmuş!") == null;
            }
        });
    }

    private EditText editText() {
        return (EditText) screen.findViewById(R.id.editTextMessaging);
    }

    private void send(String message) {
        editText().setText(message);
        screen.findViewById(R.id.txtSendButton).performClick();
    }

    private boolean shows(String message) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = row(list, i).itemView.findViewById(R.id.txtViewMessage);
            if (view != null && text(row(list, i), R.id.txtViewMessage).equals(message)) {
                return true;
            }
        }
        return false;
    }

    private void waitForRows(final int count) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }

            @Override
            public String toString() {
                return count + " rows (" + list.getAdapter().getItemCount() + ")";
            }
        });
    }

    /** Waits until the comments are loaded again with message as the newest, the last row. */
    private void waitForLast(final String message) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int last = list.getAdapter().getItemCount() - 1;
                return last > 0 && row(list, last).itemView.findViewById(R.id.txtViewMessage) != null
                        && text(row(list, last), R.id.txtViewMessage).equals(message);
            }

            @Override
            public String toString() {
                StringBuilder rows = new StringBuilder(message + " last; rows:");
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    View view = row(list, i).itemView.findViewById(R.id.txtViewMessage);
                    rows.append(" | ").append(view == null ? "-" : ((TextView) view).getText());
                }
                return rows.toString();
            }
        });
    }

    private void waitForServer(final String url, final String comment, final String key, final String value) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverComment(url, comment).getString(key).equals(value);
            }
        });
    }

    /** The server's newest comment whose text is comment (null when it has none). */
    private static JSONObject serverComment(String url, String comment) throws Exception {
        JSONArray comments = new JSONObject(get(url)).getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getString("comment").equals(comment)) {
                return comments.getJSONObject(i);
            }
        }
        return null;
    }
}
