/*
 * Concrete SizedBuilder whose self() returns this, so chained builder calls keep the concrete
 * type.
 */
package com.apptimize;

public class SizedBuilderImpl extends SizedBuilder<SizedBuilderImpl> {
    protected SizedBuilderImpl(EventType type) {
        super(type);
    }

    @Override
    public SizedBuilderImpl self() {
        return this;
    }
}
