/*
 * Forwards each parsed editor message to the session with the session's config as read at that
 * moment. It also sends the variables on every new connection, reconnects included.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The editor link's listener: hands the editor's messages to the session, and tells the editor the app's variables
 * when a connection opens.
 */
class EditorLinkListener {
    final EditorSession session;

    EditorLinkListener(EditorSession session) {
        this.session = session;
    }

    void onMessage(JSONObject message) {
        session.onMessage(message, session.config);
    }

    void onConnected() {
        session.sendVariables();
    }
}
