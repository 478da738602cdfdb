/*
 * Fluent builder for NameQuery with a single key field. setKey returns self() for chaining, and
 * build hands the builder to NameQuery, which can read the key through getKey.
 */
package com.apptimize;

public abstract class NameBuilder<T extends NameBuilder<T>> extends AbstractBuilder<T, NameQuery> {
    private String key;

    public NameBuilder(final EventType eventType) {
        super(eventType);
    }

    public T setKey(final String key) {
        this.key = key;
        return self();
    }

    @Override
    public NameQuery build() {
        return new NameQuery(this);
    }

    static String getKey(final NameBuilder builder) {
        return builder.key;
    }
}
