package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterBuilder<T extends FilterBuilder<T>> extends AbstractBuilder<T, FilterQuery> {
    private int count;
    private Set<Long> ids;
    private List<TimingRecord> tags;

    public FilterBuilder(final EventType eventType) {
        super(eventType);
    }

    public T setCount(final int count) {
        this.count = count;
        return self();
    }

    public T setIds(final Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setTags(final List<TimingRecord> tags) {
        this.tags = tags;
        return self();
    }

    @Override
    public FilterQuery build() {
        return new FilterQuery(this);
    }

    static int getCount(final FilterBuilder builder) {
        return builder.count;
    }

    static Set getIds(final FilterBuilder builder) {
        return builder.ids;
    }

    static List getTags(final FilterBuilder builder) {
        return builder.tags;
    }
}
