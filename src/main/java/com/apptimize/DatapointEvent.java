/*
 * Factory for a path builder preset to the DATAPOINT event type; each call returns a new builder.
 */
package com.apptimize;

/** Makes the event that records datapoints. */
class DatapointEvent {
    static PathBuilder<?> create() {
        return new PathBuilderImpl(EventType.DATAPOINT);
    }
}
