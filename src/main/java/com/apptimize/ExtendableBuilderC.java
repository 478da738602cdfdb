package com.apptimize;

class ExtendableBuilderC extends MetricBuilder<ExtendableBuilderC> {
    protected ExtendableBuilderC(EventType type) {
        super(type);
    }

    @Override
    protected ExtendableBuilderC self() {
        return this;
    }
}
