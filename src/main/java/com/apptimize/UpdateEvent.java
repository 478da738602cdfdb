/*
 * Factory that returns a fresh FilterBuilderImpl tagged EventType.UPDATE on every call.
 */
package com.apptimize;

/** Makes the event that records updated ids and their timing records. */
class UpdateEvent {
    static FilterBuilder<?> create() {
        return new FilterBuilderImpl(EventType.UPDATE);
    }
}
