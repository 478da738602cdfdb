/*
 * Fluent builder for TimingQuery holding a start time, an end time and a duration. Each setter
 * returns self() for chaining, and build passes the builder to TimingQuery, which can read the
 * fields through the package-private static getters.
 */
package com.apptimize;

public abstract class TimingBuilder<T extends TimingBuilder<T>> extends AbstractBuilder<T, TimingQuery> {
    private long startTime;
    private long endTime;
    private long duration;

    public TimingBuilder(final EventType eventType) {
        super(eventType);
    }

    public T setStartTime(final long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(final long endTime) {
        this.endTime = endTime;
        return self();
    }

    /**
     * The duration is stored separately and is not derived from start and end, so callers set it
     * themselves; if unset it stays 0.
     */
    public T setDuration(final long duration) {
        this.duration = duration;
        return self();
    }

    @Override
    public TimingQuery build() {
        return new TimingQuery(this);
    }

    static long getStartTime(final TimingBuilder builder) {
        return builder.startTime;
    }

    static long getEndTime(final TimingBuilder builder) {
        return builder.endTime;
    }

    static long getDuration(final TimingBuilder builder) {
        return builder.duration;
    }
}
