/*
 * Concrete FilterBuilder whose self() returns this, so setters chain with this type.
 */
package com.apptimize;

class FilterBuilderImpl extends FilterBuilder<FilterBuilderImpl> {
    protected FilterBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected FilterBuilderImpl self() {
        return this;
    }
}
