/*
 * Starts the app through AppRun and checks the launcher screen it opens. The test then reads the
 * shared static MainActivity.viewPager: the page classes and titles for every position, the video
 * titles the home list loads, and the device record that registration leaves in the server's
 * records. AppRun.waitUntil polls each condition that depends on network work. A fresh AppRun is
 * built before each test and stopped after it.
 */
package com.belroto.partnertaylankayaofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;

import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.fragments.CrossPromotionFragment;
import com.belroto.partnertaylankayaofficial.fragments.EventTimelineFragment;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.fragments.WebViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: PartnerApplication and the launcher MainActivity against the stand-in server. Run on its
 * own (README), it prints the tab titles and the first list's items.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created again for each test in setUp and stopped in tearDown, so no server or app state
     * carries from one test to the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even when an assertion fails, so the app run is always stopped.
        run.stop();
    }

    @Test
    public void pagerHoldsOnePagePerMenuEntry() throws Exception {
        run.start();
        // viewPager is a static field on MainActivity, so it can only be read after run.start()
        // has opened the activity.
        PagerAdapter pager = MainActivity.viewPager.getAdapter();
        // the home page, then the seed channel's menu in its order
        List<Class<?>> expected = Arrays.<Class<?>>asList(ListViewFragment.class, ListViewFragment.class,
                ListViewFragment.class, ListViewFragment.class, SocialFeedFragment.class, SocialFeedFragment.class,
                WallFragment.class, LeaderboardFragment.class, SurveyFragment.class, EventTimelineFragment.class,
                CrossPromotionFragment.class, WebViewFragment.class);
        List<Class<?>> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getCount(); i++) {
            // The cast needs the adapter to be a FragmentStatePagerAdapter; if it is any other
            // type, the test fails with a ClassCastException before any assertion.
            pages.add(((android.support.v4.app.FragmentStatePagerAdapter) pager).getItem(i).getClass());
            titles.add(String.valueOf(pager.getPageTitle(i)));
        }
        // List equality checks count and order, so a missing, extra or reordered page fails here.
        // Index 0 is the home page and the other 11 follow the menu.
        assertEquals(expected, pages);
        assertEquals("HAFTANIN EN ÇOK İZLENENLERİ", titles.get(2));

        final ListViewFragment home = (ListViewFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager).getItem(0);
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The playlist is null until the home list has loaded, so it is checked first; an
                // empty playlist also keeps the wait going.
                return home.playlist != null && !home.playlist.objects.isEmpty();
            }
        });
        List<String> items = new ArrayList<>();
        for (Object o : home.playlist.objects) {
            // Only Item.Video entries give a title. Any other object in the playlist is skipped,
            // so the count can be below the playlist's size.
            if (o instanceof Item.Video) {
                items.add(((Item.Video) o).videoObjectsString.get("title"));
            }
        }
        assertTrue(items.size() > 0);
        // first-launch work: the device registers with the server
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "devices" record list stays empty until the app's first-launch registration
                // reaches the server.
                return !((List<?>) run.server.records().get("devices")).isEmpty();
            }
        });
        // with the app's own version, the one its update check compares
        assertEquals("3.1", ((Map<?, ?>) ((List<?>) run.server.records().get("devices")).get(0)).get("app"));
        System.out.println("Tabs: " + titles);
        System.out.println("First list: " + items);
    }
}
