/*
 * Tests two pager tabs of the started app: the event calendar at index 9 and the recommended apps
 * at index 10. The calendar test checks the first page of 15 events and the page that loads when
 * the list reaches its end. It also checks that a like only goes to the server after a Google
 * sign-in, and that the calendar button starts an insert intent. The apps test registers one
 * package as installed before the app starts. It then checks each row's title, vote count and
 * action, and that a tap opens either the store or the installed app's launcher. Server state is
 * read straight over HTTP from run.server.url().
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The calendar tab (EventTimelineFragment, 18 seed events) and the recommended apps tab (CrossPromotionFragment). */
@RunWith(RobolectricTestRunner.class)
public class CalendarAppsTest {

    /**
     * These indices match the pager order that StartTest checks: position 9 is
     * EventTimelineFragment and position 10 is CrossPromotionFragment.
     */
    private static final int CALENDAR_PAGE = 9;
    private static final int APPS_PAGE = 10;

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
    public void eventsPageAreLikedOnceSignedInAndGoToTheCalendar() throws Exception {
        MainActivity activity = run.start();
        // Settles once so the start's work is done before the page is switched, and again after
        // the switch so the tab's first load has run.
        JobSteps.settle();
        MainActivity.viewPager.setCurrentItem(CALENDAR_PAGE);
        JobSteps.settle();

        ListView events = (ListView) MainActivity.eventTimelineFragment.getView().findViewById(R.id.listViewEventTimeline);
        // 15 is the page size, the same perPage value that eventJson's request uses.
        assertEquals(15, events.getAdapter().getCount());
        View first = row(events, 0);
        assertEquals("Harbiye Açıkhava Konseri", text(first, R.id.txtViewEventTitle));
        assertEquals("21 Nisan 2025 Pazartesi", text(first, R.id.txtViewDateTitle));
        assertEquals("19:53 - 22:53", text(first, R.id.txtViewEventHour));
        // the end of the list brings the next page
        row(events, 14);
        JobSteps.settle();
        assertEquals(18, events.getAdapter().getCount());

        // nobody is signed in: a like opens the login sheet and sends nothing
        row(events, 0).findViewById(R.id.likeLayout).performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // eventJson reads the server's own list, so a likes count still at "0" shows that the
        // signed-out tap sent nothing.
        assertTrue(eventJson("4001").contains("\"likes\":\"0\""));
        JobSteps.signInWithGoogle(activity, ShadowDialog.getLatestDialog(), "g-elif", "105");

        row(events, 0).findViewById(R.id.likeLayout).performClick();
        JobSteps.settle();
        // The count text is trimmed before comparing, so padding around the digit does not fail
        // the check.
        assertEquals("1", text(row(events, 0), R.id.txtViewLikeCount).trim());
        assertTrue(eventJson("4001").contains("\"likes\":\"1\""));
        // a second tap takes the like back
        row(events, 0).findViewById(R.id.likeLayout).performClick();
        JobSteps.settle();
        assertTrue(eventJson("4001").contains("\"likes\":\"0\""));

        // Clears the started intents first, so the wait below can only be met by the intent from
        // the calendar tap.
        shadowOf(activity).clearNextStartedActivities();
        row(events, 0).findViewById(R.id.calendarLayout).performClick();
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // The end extra is 10,800,000 ms after the begin extra: the three hours of the row's
        // "19:53 - 22:53".
        assertEquals(1745254400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1745265200000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Harbiye Açıkhava Konseri", insert.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void recommendedAppsShowTheirRatingsAndOpenTheStoreOrTheInstalledApp() throws Exception {
        // this device has one of the apps already
        String installed = "com.example.gitarakort";
        // The package is registered before run.start(), so the apps tab finds it installed when it
        // builds its rows. The launcher activity with a MAIN/LAUNCHER filter gives that package a
        // launch target.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = installed;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(installed, installed + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);

        MainActivity activity = run.start();
        JobSteps.settle();
        MainActivity.viewPager.setCurrentItem(APPS_PAGE);
        JobSteps.settle();

        RecyclerView apps = (RecyclerView) MainActivity.crossPromotionFragment.getView().findViewById(R.id.recyclerView);
        // the app with no Android package is not offered
        assertEquals(Arrays.asList("Taylan Kaya Karaoke", "Konser Takvimi", "Gitar Akort"), column(apps, R.id.txtTitle));
        assertEquals(Arrays.asList("(1.250 Oy)", "(830 Oy)", "(5.400 Oy)"), column(apps, R.id.txtVotes));
        // Only the installed package's row offers "Aç" (open); the other rows offer "Yükle"
        // (install).
        assertEquals(Arrays.asList("Yükle", "Yükle", "Aç"), column(apps, R.id.txtAction));

        shadowOf(activity).clearNextStartedActivities();
        // Child 0 is position 0 here because the list has not been scrolled.
        apps.getChildAt(0).findViewById(R.id.txtAction).performClick();
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.taylankaya.karaoke"), store.getData());

        // the installed one is opened, not its store page
        apps.getChildAt(2).findViewById(R.id.txtAction).performClick();
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity above took the store intent out of the queue, so this peek only
        // sees the launch of the installed app's activity.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** The row shown for a list position, scrolled into view. */
    private static View row(final ListView list, final int position) throws Exception {
        // setSelection only asks for the scroll, so the wait runs until the position lies between
        // the first and last visible positions. The child index is then the position minus the
        // first visible one; for example, position 14 with 8 first visible is child 6.
        list.setSelection(position);
        AppRun.waitUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only the children that are laid out are read, so rows outside the visible area are not
        // in the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    /** The stand-in server's entry for one event, as the app reads the list. */
    private String eventJson(String id) throws Exception {
        // The path is fixed to page 1 with 15 events, so only ids on that first page can be found.
        String list = get("/panel.videoportal.example/json/newapi/getChannelCalendarEvents?id=3120&perPage=15&page=1");
        // If the id is not in the list, indexOf returns -1 and the substring below throws.
        int at = list.indexOf("\"id\":\"" + id + "\"");
        // The result runs from the id up to the next closing brace, so the likes field must come
        // after id and before any nested object ends.
        return list.substring(at, list.indexOf('}', at));
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(run.server.url() + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as the delimiter the whole body is one token; an empty body makes next()
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
