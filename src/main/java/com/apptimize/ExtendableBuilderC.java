package com.apptimize;

class ExtendableBuilderC extends AttributeBuilder<ExtendableBuilderC> {
    protected ExtendableBuilderC(EventType type) {
        super(type);
    }

    @Override
    protected ExtendableBuilderC self() {
        return this;
    }
}
