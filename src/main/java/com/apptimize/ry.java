package com.apptimize;

/**
 * The editor session's state version: the time the session last changed its start date.
 */
class ry implements Supplier<Long> {
    final d5 session;

    ry(d5 session) {
        this.session = session;
    }

    @Override
    public Long get() {
        return session.v.get().getTime();
    }
}
