/*
 * Fluent builder for DurationRecord. Setters store start and end and return self(), typed as the
 * concrete subclass. build passes the builder itself to DurationRecord, and the package-private
 * static getters expose the fields to it.
 */
package com.apptimize;

public abstract class DurationBuilder<T extends DurationBuilder<T>> extends AbstractBuilder<T, DurationRecord> {
    private long start;
    private long end;

    public DurationBuilder(final EventType eventType) {
        super(eventType);
    }

    public T setStart(final long start) {
        this.start = start;
        return self();
    }

    public T setEnd(final long end) {
        this.end = end;
        return self();
    }

    @Override
    public DurationRecord build() {
        return new DurationRecord(this);
    }

    /**
     * A field never set reads as 0, the long default.
     */
    static long getStart(final DurationBuilder builder) {
        return builder.start;
    }

    static long getEnd(final DurationBuilder builder) {
        return builder.end;
    }
}
