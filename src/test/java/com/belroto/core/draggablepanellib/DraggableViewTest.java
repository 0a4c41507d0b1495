/*
 * Drives DraggableView under Robolectric with two children, a 100 px tall top view and a view
 * filling the rest, and records each DraggableListener report in calls. setUp minimizes the panel
 * and runs its animations, so each test starts minimized with "minimized" already recorded.
 * Touches go through dispatchTouchEvent at the small view's centre. The main looper is then idled
 * for 2 s so pending animations and delayed posts finish before the reports are checked.
 */
package com.belroto.core.draggablepanellib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player panel: minimize/maximize, a tap on the small view, a throw to the left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraggableViewTest {

    /**
     * Listener reports in the order they arrive.
     */
    private final List<String> calls = new ArrayList<>();
    private DraggableView panel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new DraggableView(activity, null);
        // The first child is the view that shrinks; its 100 px height becomes 50 px when small.
        panel.addView(new View(activity), new RelativeLayout.LayoutParams(-1, 100));
        panel.addView(new View(activity), new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(panel);
        panel.setDraggableListener(new DraggableListener() {
            // skips the report of a tap's own release, as MainActivity does
            public void onMaximized() { calls.add("maximized"); }
            public void onMinimized() {
                if (panel.isClickedMaximize()) {
                    panel.setClickedtoMaximize();
                    calls.add("skipped");
                } else {
                    calls.add("minimized");
                }
            }
            public void onClosedToLeft() { calls.add("closedLeft"); }
            public void onClosedToRight() { calls.add("closedRight"); }
            public void onTouchListener() { }
            public void clickedToMinimize() { calls.add("clickedToMinimize"); }
            public void clickedToMaximize() { calls.add("clickedToMaximize"); }
            public void smoothSlide() { }
        });
        // Idles before and after minimize, so layout has run first and the minimize animation has
        // finished afterwards.
        idle();
        panel.minimize();
        idle();
    }

    /**
     * Runs everything posted to the main looper within the next 2 s of fake clock, which is how
     * animations and delayed callbacks complete.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Down time 0 and meta state 0; only the action, position and event time change between calls.
     */
    private void touch(int action, float x, float y, long time) {
        panel.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void minimizeAndMaximizeReachTheListener() {
        assertTrue(panel.isMinimized());
        // The second view is hidden when minimized and fully shown when maximized.
        assertEquals(0f, panel.getSecondViewAlpha(), 0.01f);
        panel.maximize();
        idle();
        assertEquals(Arrays.asList("minimized", "maximized"), calls);
        assertTrue(panel.isMaximized());
        assertEquals(1f, panel.getSecondViewAlpha(), 0.01f);
    }

    @Test
    public void tapOnTheSmallViewMaximizes() {
        panel.initializeTimers();
        panel.setClickToMaximizeEnabled(true);
        // Drops the setUp report so only the tap's reports are compared.
        calls.clear();
        // the small view: half size, 8 px off the bottom right corner
        float x = panel.getWidth() - 8 - panel.getWidth() / 4f;
        // 25 is half of the small view's 50 px height, as width/4 is half of its width, so (x, y)
        // is the small view's centre.
        float y = panel.getHeight() - 8 - 25;
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up at the same point 50 ms apart, with no move between, make a tap.
        touch(MotionEvent.ACTION_UP, x, y, 50);
        idle();
        // The tap reports clickedToMaximize. Its release still reports onMinimized, which the
        // listener turns into skipped, and then the panel reports maximized; by then the flag is
        // cleared.
        assertEquals(Arrays.asList("clickedToMaximize", "skipped", "maximized"), calls);
        assertFalse(panel.isClickedMaximize());
    }

    @Test
    public void smallViewThrownLeftCloses() {
        float x = panel.getWidth() - 8 - panel.getWidth() / 4f;
        float y = panel.getHeight() - 8 - 25;
        calls.clear();
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // Moves of 40 and then 160 px to the left within 60 ms make a fast throw, without the
        // click-to-maximize setup of the tap test.
        touch(MotionEvent.ACTION_MOVE, x - 40, y, 20);
        touch(MotionEvent.ACTION_MOVE, x - 160, y, 40);
        touch(MotionEvent.ACTION_UP, x - 160, y, 60);
        idle();
        assertEquals(Arrays.asList("closedLeft"), calls);
        // After closing, the panel is in neither state.
        assertFalse(panel.isMinimized() || panel.isMaximized());
    }
}
