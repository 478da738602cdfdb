/*
 * Completes BaseBuilder's self-typed pattern: self returns this, so inherited fluent calls keep
 * the concrete builder type.
 */
package com.apptimize;

class BaseBuilderImpl extends BaseBuilder<BaseBuilderImpl> {
    protected BaseBuilderImpl(EventType type) {
        super(type);
    }

    @Override
    protected BaseBuilderImpl self() {
        return this;
    }
}
