package com.apptimize;

public class ExtendableBuilderB extends SizedBuilder<ExtendableBuilderB> {
    protected ExtendableBuilderB(EventType type) {
        super(type);
    }

    @Override
    public ExtendableBuilderB self() {
        return this;
    }
}
