/*
 * Factory that returns a fresh TimingBuilderImpl tagged EventType.TIMING on each call.
 */
package com.apptimize;

/** Makes the event that records the timing of an upload. */
class TimingEvent {
    static TimingBuilder<?> builder() {
        return new TimingBuilderImpl(EventType.TIMING);
    }
}
