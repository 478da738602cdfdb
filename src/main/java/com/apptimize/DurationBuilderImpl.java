/*
 * Concrete DurationBuilder whose self() returns this, closing the generic type so setters chain as
 * DurationBuilderImpl.
 */
package com.apptimize;

class DurationBuilderImpl extends DurationBuilder<DurationBuilderImpl> {
    protected DurationBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected DurationBuilderImpl self() {
        return this;
    }
}
