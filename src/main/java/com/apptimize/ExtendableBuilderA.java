package com.apptimize;

class ExtendableBuilderA extends BaseBuilder<ExtendableBuilderA> {
    protected ExtendableBuilderA(EventType type) {
        super(type);
    }

    @Override
    protected ExtendableBuilderA self() {
        return this;
    }
}
