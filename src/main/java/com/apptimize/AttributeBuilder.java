package com.apptimize;

import java.util.Map;

public abstract class AttributeBuilder<T extends AttributeBuilder<T>> extends AbstractBuilder<T, AttributeQuery> {
    private String name;
    private Map<String,Object> attributes;

    public AttributeBuilder(final EventType eventType) {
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
    public AttributeQuery build() {
        return new AttributeQuery(this);
    }

    static String getName(final AttributeBuilder builder) {
        return builder.name;
    }

    static Map getAttributes(final AttributeBuilder builder) {
        return builder.attributes;
    }
}
