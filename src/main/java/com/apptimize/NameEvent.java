/*
 * A factory that returns a new NameBuilderImpl typed NAME.
 */
package com.apptimize;

/** Makes the event that sets the user id. */
class NameEvent {
    static NameBuilder<?> builder() {
        return new NameBuilderImpl(EventType.NAME);
    }
}
