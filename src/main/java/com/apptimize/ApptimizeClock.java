package com.apptimize;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

/**
 * ApptimizeClock provides wall-clock, elapsed and base times for the SDK.
 */

public class ApptimizeClock {

    private static final AtomicLong sharedBaseTime = new AtomicLong(0L);
    private long localOffset; // 0 for using normal system time
    private long elapsedOffset; // 0 for using system elapsed time

    public ApptimizeClock() {
        localOffset = 0;
        elapsedOffset = 0;
    }

    /**
     * Base time plus the current elapsed time.
     *
     * @return time in milliseconds
     */
    public long serverTime() {
        return baseTime() + elapsedTime();
    }

    /**
     * System clock time, unless an offset is set.
     *
     * @return time in milliseconds
     */
    public long wallClockTime() {
        if (localOffset != 0) {
            // advance one millisecond so each consequent action gets a different number
            return localOffset++;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Time since device boot, including time spent asleep, unless an offset is set.
     *
     * @return current elapsed time in milliseconds
     */
    public long elapsedTime() {
        if (elapsedOffset != 0) {
            return elapsedOffset++;
        } else {
            return SystemClock.elapsedRealtime();
        }
    }

    /**
     * Same as {@link #elapsedTime()}.
     *
     * @return current elapsed time in milliseconds
     */
    public long currentElapsed() {
        return elapsedTime();
    }

    /**
     * Elapsed time since the given elapsed time reference.
     *
     * @param reference from
     * @return time in milliseconds compared to the current one
     */
    public long elapsedSince(long reference) {
        return elapsedTime() - reference;
    }

    /**
     * Wall-clock time at which elapsed time was 0, computed once and shared by all instances.
     *
     * @return base time in milliseconds
     */
    public long baseTime() {
        long base = sharedBaseTime.get();
        if (base == 0) {
            final long computedBase = wallClockTime() - elapsedTime();
            sharedBaseTime.compareAndSet(0, computedBase); // update
            base = sharedBaseTime.get(); // in case we lose the compareAndSet
        }
        return base;
    }

    /**
     * Returns the smaller of the desired expiry timestamp minus the base time
     * and the current elapsed time.
     *
     * @param desiredExpiryTimestamp desired expiry timestamp.
     * @return time in milliseconds; negative if the timestamp lies before the base time
     */
    public long remainingTime(long desiredExpiryTimestamp) {
        long timeToExpiry = desiredExpiryTimestamp - baseTime();
        return Math.min(timeToExpiry, this.elapsedTime());
    }

    /**
     * The base time minus one hour.
     *
     * @return time in milliseconds
     */
    public long earliestTime() {
        return baseTime() - 3600000L;
    }

    /* Returns baseTime plus (eventTimestamp - requestTimestamp) when that
     * difference is no larger than the current elapsed time and
     * requestTimestamp lies within that difference (capped at ten minutes)
     * of baseTime; otherwise returns earliestTime().
     */
    public long adjustTime(long eventTimestamp, long requestTimestamp) {
        final long baseTime = baseTime();
        final long elapsed = serverTime() - baseTime;
        final long networkTime = eventTimestamp - requestTimestamp;
        final long timeLimit = 600000L; //largest accepted difference in ms
        final long maxTime = Math.min(networkTime, timeLimit);

        if (networkTime <= elapsed &&
                requestTimestamp >= baseTime - maxTime &&
                requestTimestamp <= baseTime + maxTime) {
            return baseTime + networkTime;
        } else {
            return earliestTime();
        }
    }
}
