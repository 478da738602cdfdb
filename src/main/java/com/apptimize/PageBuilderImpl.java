/*
 * Concrete EventBuilder whose self() returns this, so setters chain with this type.
 */
package com.apptimize;

class PageBuilderImpl extends EventBuilder<PageBuilderImpl> {
    protected PageBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected PageBuilderImpl self() {
        return this;
    }
}
