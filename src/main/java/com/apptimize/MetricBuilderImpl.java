/*
 * The concrete metric builder. self returns this, which fixes the chained return type to
 * MetricBuilderImpl.
 */
package com.apptimize;

class MetricBuilderImpl extends MetricBuilder<MetricBuilderImpl> {
    protected MetricBuilderImpl(EventType type) {
        super(type);
    }

    @Override
    protected MetricBuilderImpl self() {
        return this;
    }
}
