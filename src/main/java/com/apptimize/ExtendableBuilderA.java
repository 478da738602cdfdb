package com.apptimize;

class ExtendableBuilderA extends BuilderBase<ExtendableBuilderA> {
    protected ExtendableBuilderA(EventType type) {
        super(type);
    }

    @Override
    protected ExtendableBuilderA self() {
        return this;
    }
}
