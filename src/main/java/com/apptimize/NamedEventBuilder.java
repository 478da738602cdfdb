/*
 * A factory that returns a new ParamsBuilderImpl typed NAMED_EVENT.
 */
package com.apptimize;

/** Makes the event that records an app event. */
class NamedEventBuilder {
    static ParamsBuilder<?> create() {
        return new ParamsBuilderImpl(EventType.NAMED_EVENT);
    }
}
