/*
 * The concrete path builder. self returns this, which keeps chained calls typed as
 * PathBuilderImpl.
 */
package com.apptimize;

class PathBuilderImpl extends PathBuilder<PathBuilderImpl> {
    protected PathBuilderImpl(final EventType eventType) {
        super(eventType);
    }

    @Override
    protected PathBuilderImpl self() {
        return this;
    }
}
