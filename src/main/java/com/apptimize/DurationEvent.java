/*
 * Hands out a fresh DurationBuilderImpl of event type DURATION on every call.
 */
package com.apptimize;

/** Makes the event that records a gap when the clock went back. */
class DurationEvent {
    static DurationBuilder<?> builder() {
        return new DurationBuilderImpl(EventType.DURATION);
    }
}
