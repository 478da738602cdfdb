/*
 * A NodeVisitor whose visit ignores the index, the snapshots and the differences and only asks the
 * ScreenTracker to refresh, so every visit causes one full refresh.
 */
package com.apptimize;

import java.util.Map;

/**
 * Refreshes the views' changes when a config has been processed.
 */
class ConfigListener implements NodeVisitor {
    final ScreenTracker tracker;

    ConfigListener(ScreenTracker tracker, AccessMarker unused) {
        this.tracker = tracker;
    }

    @Override
    public void visit(int index, Snapshot snapshot, ConfigSnapshot config, Map<Integer, Integer> differences) {
        tracker.refresh();
    }
}
