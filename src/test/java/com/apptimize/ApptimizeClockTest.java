/*
 * Checks that ApptimizeClock.adjustTime accepts a round trip only when it is no longer than the
 * app has run and stamped near the base time, and otherwise returns one fixed earliest time.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// SDK time from the clock and server-offset adjustments.
@RunWith(RobolectricTestRunner.class)
public class ApptimizeClockTest {

    @Test
    public void serverOffsetsAreAcceptedOnlyWithinTheTimeTheAppHasRun() {
        ApptimizeClock clock = new ApptimizeClock();
        long base = clock.baseTime();
        // Idling the main looper for five minutes advances SystemClock.elapsedRealtime, so the app
        // has a known run time that the second case can exceed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        long elapsed = SystemClock.elapsedRealtime();
        // Every rejected pair returns this value, which is one hour (3,600,000 ms) before the base
        // time.
        long anHourBeforeTheBase = base - 3600000L;

        // a round trip of 2 s, sent within those 2 s of the base time: accepted
        assertEquals(base + 2000L, clock.adjustTime(base + 3000L, base + 1000L));
        // a network time longer than the app has run: the earliest time
        assertEquals(anHourBeforeTheBase, clock.adjustTime(base + 60000L + elapsed + 1000L, base + 60000L));
        // a request stamped far from the base time: the earliest time
        assertEquals(anHourBeforeTheBase, clock.adjustTime(base + 3602000L, base + 3600000L));
    }
}
