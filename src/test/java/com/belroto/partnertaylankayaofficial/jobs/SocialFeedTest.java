package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.CommentActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.Endpoints;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.belroto.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The social feed tab: its list, paging, the platform filter, likes (after the login the app asks
 * for), links and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    private AppRun run;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // the Facebook sign-in stand-in logs in seed user 106 (Burak), who likes no feed item yet
        System.setProperty("stub.facebook.token", "fb-burak");
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
        System.clearProperty("stub.facebook.token");
    }

    @Test
    public void feedPagesLikesOpensAndFilters() throws Exception {
        run.start();
        MainActivity.viewPager.setCurrentItem(MainActivity.socialFeedPosition);
        list = (RecyclerView) MainActivity.socialFeedFragment.getView().findViewById(R.id.recyclerView);
        waitForRows(15);

        // scrolling down shows a row of every platform layout, and the end of page 1 loads page 2
        TreeSet<Integer> layouts = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            layouts.add(row(list, i).getItemViewType());
        }
        assertTrue(layouts.toString(), layouts.containsAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6)));
        waitForRows(18);
        rowShowing(list, "Teşekkürler İstanbul!");

        // like while logged out: the login is asked for and nothing is counted
        String post = "Yeni klibimiz yayında! Çok teşekkürler.";
        rowShowing(list, post).itemView.findViewById(R.id.likeLayout).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals("Paylaşımı beğenebilmek için\nsosyal medya hesaplarınızı kullanabilirsiniz!",
                ((TextView) login.findViewById(R.id.txtLoginDialog)).getText().toString());
        assertEquals("322", text(rowShowing(list, post), R.id.txtViewLikeCount));
        logInThrough(login, run.activity, "106");

        // logged in: a like and an unlike count on screen and on the server
        RecyclerView.ViewHolder row = rowShowing(list, post);
        row.itemView.findViewById(R.id.likeLayout).performClick();
        assertEquals("323", text(row, R.id.txtViewLikeCount));
        waitForServerLikes("7101", "323");
        row = rowShowing(list, post);
        row.itemView.findViewById(R.id.likeLayout).performClick();
        assertEquals("322", text(row, R.id.txtViewLikeCount));
        waitForServerLikes("7101", "322");

        // the post's link opens in the web view; an upload's video plays
        rowShowing(list, post).itemView.findViewById(R.id.redirectLayout).performClick();
        Intent web = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AdBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://facebook.com/taylankaya/posts/1", web.getStringExtra("url"));
        rowShowing(list, "Mavi klibi yayında.").itemView.findViewById(R.id.bottomLayoutStart).performClick();
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the video's own stream (not a preroll) is playing
                return MainActivity.currentVideo != null && "5030".equals(MainActivity.currentVideo.videoObjectsString.get("id"))
                        && MainActivity.videoPlayer.isPlaying()
                        && MainActivity.videoPlayer.getContentUri().toString().equals(MainActivity.currentVideo.videoObjectsString.get("url"));
            }
        });

        // the filter menu: each platform shows its own items only (layouts: twitter 2, facebook 0
        // and 1, instagram 3, belroto 4 to 6; 7 and 8 are ad banners)
        View[] menu = {MainActivity.metaBallItemOne, MainActivity.metaBallItemTwo, MainActivity.metaBallItemThree, MainActivity.metaBallItemFour};
        String[] platformLayouts = {"2", "0 1", "3", "4 5 6"};
        int[] counts = {4, 5, 4, 5};
        for (int m = 0; m < menu.length; m++) {
            menu[m].performClick();
            waitForRows(counts[m]);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                int layout = list.getAdapter().getItemViewType(i);
                assertTrue(platformLayouts[m] + ": " + layout, layout == 7 || layout == 8
                        || Arrays.asList(platformLayouts[m].split(" ")).contains(String.valueOf(layout)));
            }
        }
    }

    @Test
    public void blogListsItsPostsAndOpensOne() throws Exception {
        run.start();
        MainActivity.viewPager.setCurrentItem(MainActivity.blogPositionMain);
        list = (RecyclerView) MainActivity.blogFragment.getView().findViewById(R.id.recyclerView);
        waitForRows(5);
        assertEquals(Arrays.asList("Yeni albümün hikayesi", "Turne notları: İzmir", "Stüdyoda bir gün",
                "Mavi nasıl yazıldı?", "Hayran mektupları"), blogTitles());

        // a post opens on the comments screen: the post, then its comment
        row(list, 0).itemView.findViewById(R.id.commentLayout).performClick();
        Intent open = shadowOf(run.activity).getNextStartedActivity();
        assertEquals("blog", open.getStringExtra("from"));
        assertEquals("7119", open.getStringExtra("id"));
        CommentActivity post = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        final RecyclerView comments = (RecyclerView) post.findViewById(R.id.recyclerView);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("Yeni albümün hikayesi", text(row(comments, 0), R.id.txtViewBlogTitle));
        assertEquals("Çok güzel bir yazı.", text(row(comments, 2), R.id.txtViewMessage));

        // the channel writes two new posts; a pull on the list's top reaches the app's refresh, which
        // loads page 1 again: the new posts come on top in the server's order, and the posts already shown are not added twice
        JobSteps.settle();
        String newPost = "{\"id\": \"%s\", \"platform\": \"blog\", \"name\": \"Taylan Kaya\", \"title\": \"%s\", "
                + "\"url\": \"https://taylankaya.example/blog/6\", \"avatar\": \"{base}/media/img/kanal-avatar.png\", \"ts\": %s, "
                + "\"image\": \"{base}/media/img/blog-1.png\", \"content\": \"Kapak hazır.\", \"likes\": 0, \"width\": 1280, \"height\": 720, \"likedBy\": []},\n    ";
        StandInServer later = JobSteps.serverWith(run, "\"id\": \"7118\"", "{\"id\": \"7119\"",
                String.format(newPost, "7125", "Klip seti", "1741900000") + String.format(newPost, "7124", "Kapak çekimi", "1741800000") + "{\"id\": \"7119\"");
        try {
            final PullRefreshLayout pull = (PullRefreshLayout) MainActivity.blogFragment.getView().findViewById(R.id.swipeRefreshLayout);
            HomeListsTest.pull(pull);
            AppRun.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !pull.isRefreshing();
                }
            });
            assertEquals(Arrays.asList("Klip seti", "Kapak çekimi", "Yeni albümün hikayesi", "Turne notları: İzmir", "Stüdyoda bir gün",
                    "Mavi nasıl yazıldı?", "Hayran mektupları"), blogTitles());
        } finally {
            later.stop();
        }
    }

    private List<String> blogTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals(9, row(list, i).getItemViewType());
            titles.add(text(row(list, i), R.id.txtViewBlogTitle));
        }
        return titles;
    }

    /** Logs in through the app's login dialog with the Facebook sign-in stand-in; waits for the server's user, saved whole. */
    static void logInThrough(Dialog login, Activity host, final String userId) throws Exception {
        login.findViewById(R.id.imgFacebookLogin).performClick();
        // the sign-in screen is started for result (request code 5); screens started before it
        // are passed over
        final ShadowActivity shadow = shadowOf(host);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                while (shadow.peekNextStartedActivityForResult() != null && shadow.peekNextStartedActivityForResult().requestCode != 5) {
                    shadow.getNextStartedActivityForResult();
                }
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        final LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication());
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storage.getString("belroto_user_id", "").equals(userId);
            }
        });
        // the rest of the user (its access token among it) is saved after the id
        JobSteps.settle();
    }

    /** Waits until the list holds count feed items (ad banners, layouts 7 and 8, not counted). */
    private void waitForRows(final int count) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items() == count;
            }

            @Override
            public String toString() {
                return count + " feed items (" + items() + ")";
            }
        });
    }

    private int items() {
        int items = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int layout = list.getAdapter().getItemViewType(i);
            items += layout == 7 || layout == 8 ? 0 : 1;
        }
        return items;
    }

    private void waitForServerLikes(final String id, final String likes) throws Exception {
        final String url = HostOverride.rewrite(Endpoints.getChannelFeedSingle(id, "tr", "1"));
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new JSONObject(get(url)).getString("likes").equals(likes);
            }
        });
    }

    /** A GET to the stand-in server, as a check from outside the app. */
    static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The list scrolled to show the row at pos, laid out; its holder. */
    static RecyclerView.ViewHolder row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(pos);
    }

    /**
     * The row whose message reads message, scrolled into view; looked for from the list's end
     * (a comments list asks for older comments when its top row shows).
     */
    static RecyclerView.ViewHolder rowShowing(RecyclerView list, String message) {
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = row(list, i);
            TextView view = (TextView) holder.itemView.findViewById(R.id.txtViewMessage);
            if (view != null && view.getText().toString().equals(message)) {
                return holder;
            }
        }
        throw new AssertionError("no row shows " + message);
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString().trim();
    }
}
