/*
 * A factory that returns a new BaseBuilderImpl typed PENDING_SEND.
 */
package com.apptimize;

/** Makes the event that records a pending send. */
class PendingSendEvent {
    static BaseBuilder<?> create() {
        return new BaseBuilderImpl(EventType.PENDING_SEND);
    }
}
