/*
 * Self-typed builder base for ParamsEvent. Each setter stores its argument and returns self(), so
 * calls chain in the subclass type, and build passes the builder itself to the ParamsEvent
 * constructor. The params map is held by reference. getCategory reports the source set here, which
 * is null until source is called.
 */
package com.apptimize;

import java.util.Map;

public abstract class ParamsBuilder<T extends ParamsBuilder<T>> extends AbstractBuilder<T,ParamsEvent> {
    private String key;

    public String getKey() {
        return key;
    }

    private Map<String, Object> params;

    private SourceType source;

    public ParamsBuilder(EventType type) {
        super(type);
    }

    public T key(String value) {
        key = value;
        return self();
    }

    public T source(SourceType value) {
        source = value;
        return self();
    }

    public T params(Map<String, Object> value) {
        params = value;
        return self();
    }

    @Override
    public ParamsEvent build() {
        return new ParamsEvent(this);
    }

    @Override
    public SourceType getCategory() {
        return source;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
