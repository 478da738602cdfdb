/*
 * Supplies the editor session's version as the time value of its current start date, read again on
 * every call.
 */
package com.apptimize;

/**
 * The editor session's state version: the time the session last changed its start date.
 */
class EditorStateVersion implements Supplier<Long> {
    final EditorSession session;

    EditorStateVersion(EditorSession session) {
        this.session = session;
    }

    @Override
    public Long get() {
        return session.startDate.get().getTime();
    }
}
