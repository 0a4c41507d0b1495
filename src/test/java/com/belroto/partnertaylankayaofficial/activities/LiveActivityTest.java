/*
 * Checks LiveActivity as a live event starts and then ends. The active event comes in the launch
 * intent's extras. A MockWebServer, reached through the HostOverride system property, answers
 * /getLiveEvent with a passive status. The first assertions read the views built from the extras,
 * such as the player URI, the viewer count, the chat row and the gift icon. The test then polls
 * until the screen's refresh brings in the server's passive answer and shows the ended status.
 */
package com.belroto.partnertaylankayaofficial.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live screen plays the event's stream with the broadcaster's message in the chat, and ends it when a refresh finds the event over. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * This is the active event the screen starts from: hls URL, 1250 viewers, one broadcaster
     * message, gifts enabled and ttl "1". Each of these fields has a matching assertion below.
     */
    private static final String EVENT = "{\"error\":\"false\",\"status\":\"active\",\"shareText\":\"Canlıdayız\",\"virtualItems\":\"true\","
            + "\"viewers\":\"1250\",\"ttl\":\"1\",\"chat\":{\"enabled\":\"true\",\"room\":\"r\",\"host\":\"h\","
            + "\"broadcaster\":{\"avatar\":\"http://img.example/a.png\",\"message\":\"Hoş geldiniz!\",\"status\":\"online\",\"title\":\"Taylan Kaya\"}},"
            + "\"settings\":{\"gifts\":\"true\",\"comments\":\"true\"},\"stream\":{\"hls\":\"http://live.example/canli.m3u8\"}}";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server on its own
     * port.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The property is cleared so that later tests do not send requests to this server's port
        // after it shuts down.
        System.clearProperty(HostOverride.SETTING);
        server.shutdown();
    }

    @Test
    public void streamPlaysAndEndsWithTheEvent() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the live-event path answers "passive". All other requests get an empty JSON
                // object, so the active state checked first can only come from the intent's
                // extras.
                if (request.getPath().contains("/getLiveEvent")) {
                    return new MockResponse().setBody("{\"error\":\"false\",\"status\":\"passive\"}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        // The port is known only after start(), so the property is set after the server has
        // started.
        System.setProperty(HostOverride.SETTING, "http://127.0.0.1:" + server.getPort());

        Intent intent = new Intent().putExtra("wholeObject", EVENT).putExtra("streamStatus", "active").putExtra("ttl", "1");
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // Runs the main looper's tasks across 500 ms of its clock. The first render is then
        // checked before the test's polling loop waits for the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        NoktaVideoPlayer player = (NoktaVideoPlayer) activity.findViewById(R.id.videoPlayer);
        assertEquals("http://live.example/canli.m3u8", player.getContentUri().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLiveLoading).getVisibility());
        // The "1250" from the event is shown with a dot as the thousands separator.
        assertEquals("1.250 izleyici", ((TextView) activity.findViewById(R.id.txtViewers)).getText().toString());
        RecyclerView chat = (RecyclerView) activity.findViewById(R.id.recyclerMessages);
        // The chat starts with exactly one row, the broadcaster's "Hoş geldiniz!".
        assertEquals(1, chat.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGift).getVisibility());

        // The refresh a second later finds the event over
        TextView status = (TextView) activity.findViewById(R.id.txtLiveStatus);
        // Each pass sleeps in real time so the network reply can arrive off the main thread, then
        // runs what it posted. The loop gives up after 100 passes of 50 ms, about 5 s, and the
        // assertion below then fails.
        for (int i = 0; i < 100 && status.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.live_ended), status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.imgGift).getVisibility());
        // Finishing the activity stops it before tearDown shuts the server down.
        activity.finish();
    }
}
