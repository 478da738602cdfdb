package com.apptimize;

class CountBuilderImpl extends ParamsBuilder<CountBuilderImpl> {
    protected CountBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected CountBuilderImpl self() {
        return this;
    }
}
