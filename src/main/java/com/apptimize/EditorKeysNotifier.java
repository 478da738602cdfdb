/*
 * Ignores every argument of the config visit: any visit makes the session send its full current
 * list of keys again.
 */
package com.apptimize;

import java.util.Map;

/**
 * Tells the editor the app's current keys when the config changes.
 */
class EditorKeysNotifier implements NodeVisitor {
    final EditorSession session;

    EditorKeysNotifier(EditorSession session) {
        this.session = session;
    }

    @Override
    public void visit(int index, Snapshot snapshot, ConfigSnapshot config, Map<Integer, Integer> differences) {
        session.sendKeys();
    }
}
