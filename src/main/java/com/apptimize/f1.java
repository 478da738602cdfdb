package com.apptimize;

import java.util.Map;

/**
 * Tells the editor the app's current keys when the config changes.
 */
class f1 implements NodeVisitor {
    final d5 session;

    f1(d5 session) {
        this.session = session;
    }

    @Override
    public void visit(int index, Snapshot snapshot, ConfigSnapshot c, Map<Integer, Integer> differences) {
        session.h();
    }
}
