/*
 * Relays the sync manager's callbacks to EditorSession. Time updates become session-start
 * messages, which wait until the editor is ready, while events are sent at once.
 */
package com.apptimize;

import java.util.Map;

/**
 * Passes the app's tracked events and session start times on to the editor session.
 */
class EditorEventForwarder implements EventCallback {
    final EditorSession session;

    EditorEventForwarder(EditorSession session) {
        this.session = session;
    }

    @Override
    public void onTimeUpdate(long millis) {
        session.sendSessionStart(millis);
    }

    @Override
    public void onEvent(String eventType, SourceType sourceType, Map<String, Object> params) {
        session.sendEvent(eventType, sourceType, params);
    }
}
