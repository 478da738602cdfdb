/*
 * A fluent builder for metric events. The setters store a name and an attribute map and return
 * self(), so chained calls keep the concrete subclass type. build passes the whole builder to
 * MetricEvent, whose constructor reads the fields back through the static getters. The attribute
 * map is stored as given, not copied.
 */
package com.apptimize;

import java.util.Map;

public abstract class MetricBuilder<T extends MetricBuilder<T>> extends AbstractBuilder<T, MetricEvent> {
    private String name;
    private Map<String,Object> attributes;

    public MetricBuilder(final EventType eventType) {
        super(eventType);
    }

    public T setName(final String name) {
        this.name = name;
        return self();
    }

    public T setAttributes(final Map<String,Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    @Override
    public MetricEvent build() {
        return new MetricEvent(this);
    }

    static String getName(final MetricBuilder builder) {
        return builder.name;
    }

    static Map getAttributes(final MetricBuilder builder) {
        return builder.attributes;
    }
}
