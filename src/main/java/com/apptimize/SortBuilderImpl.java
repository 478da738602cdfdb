package com.apptimize;

class SortBuilderImpl extends PathBuilder<SortBuilderImpl> {
    protected SortBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected SortBuilderImpl self() {
        return this;
    }
}
