package com.apptimize;

public class ExtendableBuilderB extends BaseBuilder2<ExtendableBuilderB> {
    protected ExtendableBuilderB(EventType type) {
        super(type);
    }

    @Override
    public ExtendableBuilderB self() {
        return this;
    }
}
