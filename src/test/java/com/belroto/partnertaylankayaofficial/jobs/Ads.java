package com.belroto.partnertaylankayaofficial.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belroto.partnertaylankayaofficial.AppRun;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.standin.Hit;
import com.belroto.standin.StandInServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the ad jobs' tests share: list rows bound, the ad server's hits. */
final class Ads {

    private Ads() {
    }

    /** Lays the list out tall enough for every row to be bound, as scrolling through it does. */
    static void bindAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 8000);
    }

    /** The row shown for a position, after a layout pass (a changed list is laid out anew). */
    static View row(RecyclerView list, int position) {
        bindAll(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the ad server (or another outside host) got a request on path whose query holds text. */
    static boolean hit(StandInServer server, String host, String path, String text) {
        for (Hit hit : server.hits(host)) {
            if (hit.path.equals(path) && hit.query.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the ad server got a request on path with exactly that query. */
    static boolean adHit(StandInServer server, String path, String query) {
        for (Hit hit : server.hits(StandInServer.AD_SERVER)) {
            if (hit.path.equals(path) && hit.query.equals(query)) {
                return true;
            }
        }
        return false;
    }

    /** Waits (the main looper's clock moving) until the ad server got that request. */
    static void awaitAdHit(final StandInServer server, final String path, final String query) throws Exception {
        AppRun.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adHit(server, path, query);
            }

            @Override
            public String toString() {
                return path + "?" + query;
            }
        });
    }

    /** Waits with the main looper running but its clock held, for what real-time timers bring. */
    static void awaitStill(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + condition);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock in small steps until the player is past the position (an ad or a video plays). */
    static void playTo(long positionMs) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (MainActivity.videoPlayer.getCurrentPosition() < positionMs) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the player stayed at " + MainActivity.videoPlayer.getCurrentPosition());
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
