/*
 * Checks, on Robolectric's main-looper clock, that a ValueBar animated from 1 to 15 over 15 s
 * reads exactly 5 after 4.5 s, and still reads 5 after cancelAnimation while the clock runs five
 * more seconds.
 */
package com.belroto.core.valuebarlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The preroll countdown: the bar steps through the seconds and stops where it is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValueBarTest {

    @Test
    public void animationStepsBySecondsAndFreezesOnCancel() {
        ValueBar bar = new ValueBar(RuntimeEnvironment.getApplication(), null);
        bar.setInterval(1);
        bar.setMinMax(1, 15);
        bar.animate(1, 15, 15000);
        // 4.5 s falls between whole seconds, so an exact 5 shows a stepped value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(5f, bar.getValue(), 0f);
        bar.cancelAnimation();
        // Running the clock on after cancelling must not move the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5f, bar.getValue(), 0f);
    }
}
