/*
 * Self-typed builder for TimedLocationEvent holding a timestamp and a TimingRecord location. The
 * setters return self() for chaining, build passes the builder to the event, and the static
 * timestampOf and locationOf read the private fields from within the package. An unset timestamp
 * stays 0 and an unset location stays null.
 */
package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends AbstractBuilder<T, TimedLocationEvent> {
    private long timestamp;

    private TimingRecord location;

    public TimedBuilder(EventType type) {
        super(type);
    }

    public T timestamp(long value) {
        timestamp = value;
        return self();
    }

    public T location(TimingRecord location) {
        this.location = location;
        return self();
    }

    @Override
    public TimedLocationEvent build() {
        return new TimedLocationEvent(this);
    }

    static long timestampOf(TimedBuilder<?> builder) {
        return builder.timestamp;
    }

    static TimingRecord locationOf(TimedBuilder<?> builder) {
        return builder.location;
    }
}
