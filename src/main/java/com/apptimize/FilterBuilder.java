/*
 * Fluent builder for FilterRecord holding a count, a set of ids and a list of timing records. Each
 * setter returns self() for chaining, and build passes the builder to FilterRecord, which can read
 * the fields through the package-private static getters.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterBuilder<T extends FilterBuilder<T>> extends AbstractBuilder<T, FilterRecord> {
    private int count;
    private Set<Long> ids;
    private List<TimingRecord> records;

    public FilterBuilder(final EventType eventType) {
        super(eventType);
    }

    public T setCount(final int count) {
        this.count = count;
        return self();
    }

    /**
     * Keeps the caller's set by reference rather than a copy, so later changes to that set show
     * through the builder; setRecords does the same with its list.
     */
    public T setIds(final Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setRecords(final List<TimingRecord> records) {
        this.records = records;
        return self();
    }

    @Override
    public FilterRecord build() {
        return new FilterRecord(this);
    }

    static int getCount(final FilterBuilder builder) {
        return builder.count;
    }

    static Set getIds(final FilterBuilder builder) {
        return builder.ids;
    }

    static List getRecords(final FilterBuilder builder) {
        return builder.records;
    }
}
