/*
 * Concrete TimingBuilder whose self() returns this, so setters chain with this type.
 */
package com.apptimize;

class TimingBuilderImpl extends TimingBuilder<TimingBuilderImpl> {
    protected TimingBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected TimingBuilderImpl self() {
        return this;
    }
}
