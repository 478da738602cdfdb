/*
 * Singleton id source that always yields the id 0 and returns itself as its own default.
 */
package com.apptimize;

/**
 * The id source that every id set includes.
 */
class DefaultIdSource implements IdSource {
    static final DefaultIdSource INSTANCE = new DefaultIdSource();

    IdSource getDefault() {
        return this;
    }

    @Override
    public Long getId() {
        return 0L;
    }
}
