/*
 * Drives the poll tab of a running app under Robolectric against the app's test server, then
 * checks both the screen and the server's stored state. Each test starts the app, settles pending
 * work, moves the view pager straight to the poll page, taps an option row and settles again
 * before reading results. One test checks an accepted vote. The other posts a vote for the same
 * device first, so the app's later vote is refused. The helpers read text out of option rows,
 * filter analytics hits for poll events, and make raw HTTP calls to the server's poll endpoints.
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.standin.Hit;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The poll tab (SurveyFragment) against the stand-in server's poll p1 (250 votes: 120, 80, 45, 5). */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /**
     * Pager index of the poll tab; the tests set the page directly instead of tapping a tab.
     */
    private static final int POLL_PAGE = 8;
    /**
     * The app's vote is stored under "d:" plus this id, so it has to match the device id the app
     * sends; the second test posts under it first to make the app's vote a repeat.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after a failed test too, so every started run is stopped.
        run.stop();
    }

    @Test
    public void aVoteIsCountedAndThePercentagesShow() throws Exception {
        run.start();
        JobSteps.settle();
        MainActivity.viewPager.setCurrentItem(POLL_PAGE);
        JobSteps.settle();

        View page = MainActivity.surveyFragment.getView();
        assertEquals("Bir sonraki klip hangi şarkıya çekilsin?", text(page, R.id.txtViewQuestion));
        RecyclerView options = (RecyclerView) page.findViewById(R.id.recyclerViewSurvey);
        assertEquals(Arrays.asList("Yaz Yağmuru", "Deniz Kenarı", "Eski Sokak", "Gece Treni"), column(options, R.id.txtSurveyItem));
        // Before any vote the percentage view of the first row is hidden.
        assertEquals(View.INVISIBLE, options.getChildAt(0).findViewById(R.id.txtPercentage).getVisibility());

        // Taps the second row, option o2; the server record and counts checked below confirm which
        // option was sent.
        options.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        JobSteps.settle();

        // After the vote the results block shows. The percentages checked next are each count over
        // 251 with the fraction dropped: o1 120/251 ≈ 47.8 gives %47, o2 81/251 ≈ 32.3 gives %32,
        // o4 5/251 ≈ 1.99 gives %1.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutTopOne).getVisibility());
        assertEquals("Oyun için teşekkürler!", text(page, R.id.txtSurveySuccessMessage));
        // the poll read again after the vote: 251 votes
        assertEquals(Arrays.asList("%47", "%32", "%17", "%1"), column(options, R.id.txtPercentage));
        assertEquals("o2", ((Map<?, ?>) run.server.records().get("votes")).get("d:" + DEVICE));
        // Reads the poll straight from the server: o2 rose from 80 to 81, with counts held as
        // strings in the JSON.
        assertTrue(get("/panel.videoportal.example/json/newapi/getChannelPoll?id=3120").contains("\"id\":\"o2\",\"label\":\"Deniz Kenarı\",\"votes\":\"81\""));
    }

    @Test
    public void aVoteTheServerRefusesIsReportedAsFailed() throws Exception {
        run.start();
        JobSteps.settle();
        // this device voted before (an earlier install): the server takes one vote per device
        post("/panel.videoportal.example/json/newapi/saveChannelPollVote", "device=" + DEVICE + "&option=o1&poll=p1");
        MainActivity.viewPager.setCurrentItem(POLL_PAGE);
        JobSteps.settle();

        RecyclerView options = (RecyclerView) MainActivity.surveyFragment.getView().findViewById(R.id.recyclerViewSurvey);
        options.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        JobSteps.settle();
        // The refusal only shows as an analytics event sent in the background, so the test waits
        // for it instead of asserting right after settle().
        AppRun.waitUntil(() -> gaEvents().contains("vote_failed"));

        // The server kept the earlier o1 vote rather than replacing it with o2.
        assertEquals("o1", ((Map<?, ?>) run.server.records().get("votes")).get("d:" + DEVICE));
        // o2 is still at 80, so the refused vote was not counted.
        assertTrue(get("/panel.videoportal.example/json/newapi/getChannelPoll?id=3120").contains("\"id\":\"o2\",\"label\":\"Deniz Kenarı\",\"votes\":\"80\""));
        assertTrue(!gaEvents().contains("vote_successful"));
    }

    /**
     * Collects the labels of analytics hits whose action parameter is poll.
     */
    private List<String> gaEvents() {
        List<String> out = new ArrayList<>();
        for (Hit hit : run.server.hits("www.google-analytics.com")) {
            // the app's events: the channel as category, the area as action, the event as label
            if ("poll".equals(hit.param("ea"))) {
                out.add(hit.param("el"));
            }
        }
        return out;
    }

    /**
     * A missing id gives a null view and so a NullPointerException, not an empty string.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of one view in each option row, in list order. */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Counts only the RecyclerView's attached child views, so rows not laid out are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(id);
            // Rows lacking the view are skipped rather than added as blanks.
            if (cell != null) {
                out.add(((TextView) cell).getText().toString());
            }
        }
        return out;
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.url() + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            return s.useDelimiter("\\A").next();
        }
    }

    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Asking for the response code sends the form and waits for the server's reply; the reply
        // body is never read.
        c.getResponseCode();
        c.disconnect();
    }
}
