/*
 * Concrete TimedBuilder whose self() returns this, so inherited setters chain with this type.
 */
package com.apptimize;

class ExtraBuilderImpl extends TimedBuilder<ExtraBuilderImpl> {
    protected ExtraBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected ExtraBuilderImpl self() {
        return this;
    }
}
