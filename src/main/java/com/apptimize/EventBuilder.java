/*
 * A self-typed builder: withValue returns the subclass type so that calls chain, and build hands
 * the builder itself to LoggedValueEvent.
 */
package com.apptimize;

public abstract class EventBuilder<T extends EventBuilder<T>> extends AbstractBuilder<T, LoggedValueEvent> {
    String value;

    public EventBuilder(final EventType eventType) {
        super(eventType);
    }

    public T withValue(final String value) {
        this.value = value;
        return self();
    }

    @Override
    public LoggedValueEvent build() {
        return new LoggedValueEvent(this);
    }
}
