/*
 * A factory that returns a new PageBuilderImpl tagged with the NAME_CHANGE event type.
 */
package com.apptimize;

/** Makes the event that records the user id that was replaced. */
class NameChangeEvent {
    static EventBuilder<?> builder() {
        return new PageBuilderImpl(EventType.NAME_CHANGE);
    }
}
