/*
 * The concrete name builder. self returns this, which keeps the fluent return type as
 * NameBuilderImpl.
 */
package com.apptimize;

class NameBuilderImpl extends NameBuilder<NameBuilderImpl> {
    protected NameBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected NameBuilderImpl self() {
        return this;
    }
}
