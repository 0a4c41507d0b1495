/*
 * Tests push handling by handing the app's listener service message intents, then checking the
 * notifications posted, the analytics hits on the server, and where the app goes when a
 * notification's saved intent is fed back to MainActivity. deliver() builds each message and waits
 * for the service to stop itself. notification() waits for the post numbered like the message id,
 * so n1 is posted as 1. hits() and waitForHit() match on the hits' r parameter. The single test
 * runs in a fixed order: a dropped message, a video, the pager places, a live stream, and last a
 * token refresh checked through the server's devices record.
 */
package com.belroto.partnertaylankayaofficial.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.gcmnotification.GcmListenerService;
import com.belroto.partnertaylankayaofficial.utils.gcmnotification.InstanceIdListener;
import com.belroto.standin.Hit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Push: a message the push host hands to the app's listener raises a notification and logs its
 * impression; opening it logs the click and goes where the message says; a message with no channel
 * is dropped; a refreshed token registers the device again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppRun run;
    /**
     * Assigned once the app has started; notification() reads it, so it cannot be used before the
     * test sets it.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void messagesRaiseNotificationsThatOpenTheirPlace() throws Exception {
        final MainActivity main = run.start();
        notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // no channel in the message: dropped before anything is shown or logged
        deliver("video", "5002", "n0", false);
        deliver("video", "5001", "n1", true);
        Notification video = notification(1);
        // One notification after two messages shows the n0 message without a channel was never
        // posted.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // ":video:n0:" matches any hit for n0, whether impression or click.
        assertEquals(0, hits(":video:n0:").size());
        assertEquals("Yeni video: 5001", shadowOf(video).getContentText().toString());
        // The impression hit arrives after posting, so the test waits for it.
        waitForHit(":video:n1:impression");

        // opening it brings MainActivity the message: the click is logged and the video plays
        run.controller.newIntent(shadowOf(video.contentIntent).getSavedIntent());
        waitForHit(":video:n1:click");
        // Waits until the current video is the one this message names, checked by its title.
        AppRun.waitUntil(() -> "Sen Gidince (Resmi Klip)".equals(MainActivity.currentVideo.videoObjectsString.get("title")));
        JobSteps.settle();

        // other places a message can name
        Object[][] places = {
                {"wall", "1", MainActivity.wallPositionMain},
                {"poll", "1", MainActivity.surveyPositionMain},
                {"leaderboard", "week", MainActivity.leaderboardPositionMain},
                {"calendar", "1", MainActivity.calendarPositionMain},
        };
        // n0 and n1 are used, so the place notifications run n2 to n5 and the live one gets n6.
        int n = 2;
        for (Object[] place : places) {
            // Back to the first page each time, so reaching place[2] can only come from opening
            // the notification.
            MainActivity.viewPager.setCurrentItem(0);
            deliver((String) place[0], (String) place[1], "n" + n, true);
            Notification raised = notification(n);
            run.controller.newIntent(shadowOf(raised.contentIntent).getSavedIntent());
            // The match leaves out the key, so any click hit for this message id ends the wait.
            waitForHit(":n" + n + ":click");
            // place[0] labels the assertion, so a failure names the place.
            assertEquals((String) place[0], place[2], MainActivity.viewPager.getCurrentItem());
            n++;
        }
        // The leaderboard message's value "week" reached the fragment.
        assertEquals("week", MainActivity.leaderboardFragment.notifString);
        deliver("live", "1", "n" + n, true);
        Notification live = notification(n);
        run.controller.newIntent(shadowOf(live.contentIntent).getSavedIntent());
        waitForHit(":live:n" + n + ":click");
        // A live message starts LiveActivity from MainActivity instead of switching a pager page.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());

        // the token is refreshed: the device registers again with the new token
        AppRun.waitUntil(() -> !token().isEmpty());
        final String before = token();
        // The stored id is cleared before the refresh, so the app holds no earlier token when the
        // listener runs.
        main.getSharedPreferences("instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildService(InstanceIdListener.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        AppRun.waitUntil(() -> !token().equals(before));
        // Still one device record: the new token replaced the old one rather than adding a second
        // device.
        assertEquals(1, ((List<?>) run.server.records().get("devices")).size());
        // The app's stored value equals the server's token; iterator().next() takes the first
        // stored entry and throws if none is stored.
        assertEquals(main.getSharedPreferences("instance_id", Context.MODE_PRIVATE).getAll().values().iterator().next(), token());
    }

    /** The push host hands the app's listener a message naming a place. */
    private void deliver(String key, String value, String id, boolean withChannel) throws Exception {
        // The key names the place and its value the target; id is the message id that hit paths
        // and notification numbers follow.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/global")
                .putExtra("message", "Yeni " + key + ": " + value)
                .putExtra(key, value)
                .putExtra("id", id)
                .putExtra("ts", "1700000000");
        if (withChannel) {
            message.putExtra("channel", "3120");
        }
        // The wait on isStoppedBySelf is what the test takes as the message being fully handled.
        final ServiceController<GcmListenerService> service = Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);
        AppRun.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** The notification posted under this id, once the message's task has built it. */
    private Notification notification(final int id) throws Exception {
        AppRun.waitUntil(() -> shadowOf(notifications).getNotification(id) != null);
        // Repeats the lookup once the wait has seen it non-null.
        return shadowOf(notifications).getNotification(id);
    }

    private List<Hit> hits(String part) {
        List<Hit> out = new java.util.ArrayList<>();
        for (Hit hit : run.server.hits()) {
            // The r parameter carries an event path like ":video:n1:click"; hits without it are
            // skipped.
            if (hit.param("r") != null && hit.param("r").contains(part)) {
                out.add(hit);
            }
        }
        return out;
    }

    private void waitForHit(final String part) throws Exception {
        // An anonymous class instead of a lambda, so toString can describe the awaited hit, e.g.
        // "a hit with :video:n1:click".
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hits(part).isEmpty();
            }

            @Override
            public String toString() {
                return "a hit with " + part;
            }
        });
    }

    private String token() {
        List<?> devices = (List<?>) run.server.records().get("devices");
        // Empty string while no device has registered, otherwise the first device's token as text;
        // the waits above compare against this.
        return devices.isEmpty() ? "" : String.valueOf(((Map<?, ?>) devices.get(0)).get("token"));
    }
}
