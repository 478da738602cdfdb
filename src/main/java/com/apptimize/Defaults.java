package com.apptimize;

/**
 * The id source that every id set includes.
 */
class Defaults implements IdSource {
    static final Defaults INSTANCE = new Defaults();

    IdSource getDefault() {
        return this;
    }

    @Override
    public Long getId() {
        return 0L;
    }
}
