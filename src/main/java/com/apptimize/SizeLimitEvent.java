/*
 * Factory for a SizedBuilder whose event type is SIZE_LIMIT; each call returns a new builder.
 */
package com.apptimize;

/** Makes the event that records that too many events were pending. */
class SizeLimitEvent {
    static SizedBuilder<?> builder() {
        return new SizedBuilderImpl(EventType.SIZE_LIMIT);
    }
}
