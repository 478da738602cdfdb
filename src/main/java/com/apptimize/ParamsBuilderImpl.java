/*
 * The concrete params builder. self returns this, which keeps chained calls typed as
 * ParamsBuilderImpl.
 */
package com.apptimize;

class ParamsBuilderImpl extends ParamsBuilder<ParamsBuilderImpl> {
    protected ParamsBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected ParamsBuilderImpl self() {
        return this;
    }
}
