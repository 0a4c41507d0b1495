package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home lists: a playlist tab and a videos-widget tab with their pages, pull to refresh, the
 * live banner and the poll banner.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // the app's requests end first, so that no answer reaches the next test's app
            JobSteps.settle();
        } finally {
            run.stop();
        }
    }

    static List<String> ids(ListViewFragment f) {
        List<String> out = new ArrayList<>();
        for (Object o : f.playlist.objects) {
            out.add(o instanceof Item.Video ? ((Item.Video) o).videoObjectsString.get("id") : o.getClass().getSimpleName());
        }
        return out;
    }

    static int videos(ListViewFragment f) {
        int n = 0;
        for (Object o : f.playlist.objects) {
            if (o instanceof Item.Video) {
                n++;
            }
        }
        return n;
    }

    /** Selects a tab and waits until its list shows rows. */
    static ListViewFragment tab(int i) throws Exception {
        MainActivity.viewPager.setCurrentItem(i);
        final ListViewFragment f = (ListViewFragment) MainActivity.fragmentList.get(i);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return f.adapter != null && f.recyclerView.getChildCount() > 0; }
        });
        return f;
    }

    static void waitVideos(final ListViewFragment f, final int n) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return videos(f) == n; }
            public String toString() { return n + " videos, the list is " + ids(f); }
        });
    }

    static void scrollToEnd(final ListViewFragment f) throws Exception {
        f.recyclerView.scrollToPosition(f.adapter.getItemCount() - 1);
        AppRun.waitUntil(new Callable<Boolean>() { public Boolean call() { return !f.recyclerView.isLayoutRequested(); } });
    }

    static void tapRow(ListViewFragment f, int position) {
        f.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainLayout).performClick();
    }

    /** Pulls the list down and lets go. */
    static void pull(ViewGroup layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Robolectric runs the spinner's animation but draws no frame, so the spinner is not told
        // that it ended (the refresh is announced then): tell it, as the last frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void listsPageRefreshAndTheLiveBannerOpensTheLiveScreen() throws Exception {
        final MainActivity activity = run.start();

        // the playlist tab: the first page of ten, then the next page by its "next" cursor
        ListViewFragment playlist = tab(3);
        waitVideos(playlist, 10);
        assertEquals("5030", ids(playlist).get(0));
        scrollToEnd(playlist);
        waitVideos(playlist, 20);

        // the videos widget (most viewed): fifteen a page, the end of the list asks for page 2
        ListViewFragment popular = tab(1);
        waitVideos(popular, 15);
        scrollToEnd(popular);
        waitVideos(popular, 30);
        // a pull at the top reloads the first page only
        popular.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull((ViewGroup) popular.getView().findViewById(R.id.swipeRefreshLayout));
        waitVideos(popular, 15);

        // the live banner's area is "home": the list tabs' checks of the live details (every 2 s,
        // real time) leave it out of the other lists
        ListViewFragment weekly = tab(2);
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ids(popular).contains("LiveBanner"));
        assertFalse(ids(weekly).contains("LiveBanner"));

        // the home list opens with the live banner while the channel is live; a tap opens the live screen
        ListViewFragment home = tab(0);
        assertTrue(home.playlist.objects.get(0) instanceof Item.LiveBanner);
        assertEquals(1, ids(home).lastIndexOf("LiveBanner") + 1);
        tapRow(home, 0);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(activity).peekNextStartedActivity() != null; }
        });
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("active", live.getStringExtra("streamStatus"));
        assertEquals("active", new JSONObject(live.getStringExtra("wholeObject")).getString("status"));
    }

    @Test
    public void withNoLiveBroadcastThePollBannerLeadsToThePollTab() throws Exception {
        run.server.setLiveStatus("passive");
        run.start();
        final ListViewFragment home = tab(0);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return ids(home).contains("SurveyBanner"); }
            public String toString() { return "the poll banner in " + ids(home); }
        });
        // at the top, under the masthead ad only
        assertTrue(ids(home).indexOf("SurveyBanner") <= ids(home).indexOf("AdMasthead") + 1);
        assertFalse(ids(home).contains("LiveBanner"));
        assertFalse(MainActivity.liveItem.isVisible());

        tapRow(home, ids(home).indexOf("SurveyBanner"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.fragmentList.get(MainActivity.viewPager.getCurrentItem()) instanceof SurveyFragment);
    }

    /**
     * Ends the app once its requests are through and starts it as a new process would, against a
     * new stand-in server (Robolectric keeps the application: its events and live state are let go
     * as a new one would not have them).
     */
    static AppRun restart(AppRun old) throws Exception {
        JobSteps.settle();
        old.stop();
        AppRun run = new AppRun();
        ((PartnerApplication) RuntimeEnvironment.getApplication()).setEvents(null);
        ((PartnerApplication) RuntimeEnvironment.getApplication()).setLiveDetails(null);
        return run;
    }

    /** The update prompt that this activity shows (a former activity's check may still be running). */
    static Dialog updatePrompt(MainActivity activity) {
        Dialog prompt = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) d.getContext()).getBaseContext() == activity && d.findViewById(R.id.txtUpdateNow) != null && d.isShowing()) {
                prompt = d;
            }
        }
        return prompt;
    }

    @Test
    public void aNewerVersionBringsTheUpdatePromptToTheStorePage() throws Exception {
        // the seed's version (1.0) is not newer than the app's (3.1): the check (every 500 ms,
        // real time, once the splash is gone) offers nothing
        MainActivity first = run.start();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(updatePrompt(first));

        // the channel publishes 3.2: the next start offers it
        run = restart(run);
        run.server.setAppVersion("3.2");
        final MainActivity activity = run.start();
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() { return updatePrompt(activity) != null; }
        });
        assertEquals("Uygulamanın yeni sürümü yayında. Güncelleyip hemen kullanmaya başla.",
                ((TextView) updatePrompt(activity).findViewById(R.id.txtMessage)).getText().toString());
        // with no store app on the device (a browser only), the store's web page opens
        String page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        updatePrompt(activity).findViewById(R.id.txtUpdateNow).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(page, store.getDataString());
    }
}
