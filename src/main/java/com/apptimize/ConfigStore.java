/*
 * Keeps the latest config that reached it through visit and hands it to registered listeners, and
 * forwards editor configs, datapoints and events to the request processor and sync manager it
 * takes from the ConfigHolder. visit and republish both copy the four values under the instance
 * lock and call listeners outside it, so a listener can call back into the store without blocking
 * on that lock. Each forwarding method fetches its component from the holder at call time and does
 * nothing while that component is null.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The config as the screens and the editor session see it: the latest processed config snapshot, handed on to
 * listeners when it changes (and again when the editor asks), the current variant values, and the screens' datapoints.
 */
class ConfigStore implements NodeVisitor {
    private final ConfigHolder config;
    /**
     * Copy-on-write, so a listener added while a config is being delivered doesn't disturb the
     * loop; such a listener may miss that delivery and only see the next one or a republish.
     */
    private final List<NodeVisitor> listeners = new CopyOnWriteArrayList<NodeVisitor>();
    private int index;
    private Snapshot snapshot;
    private ConfigSnapshot configSnapshot;
    private Map<Integer, Integer> differences;

    ConfigStore(ConfigHolder config) {
        this.config = config;
    }

    void addListener(NodeVisitor listener) {
        listeners.add(listener);
    }

    @Override
    public void visit(int index, Snapshot snapshot, ConfigSnapshot configSnapshot, Map<Integer, Integer> differences) {
        // The four values are replaced together under the lock, so republish never copies a mix of
        // two different configs.
        synchronized (this) {
            this.index = index;
            this.snapshot = snapshot;
            this.configSnapshot = configSnapshot;
            this.differences = differences;
        }
        for (NodeVisitor listener : listeners) {
            listener.visit(index, snapshot, configSnapshot, differences);
        }
    }

    /** Hands the latest config to the listeners again. */
    void republish() {
        int index;
        Snapshot snapshot;
        ConfigSnapshot configSnapshot;
        Map<Integer, Integer> differences;
        synchronized (this) {
            // No config has been visited yet, so there is nothing to hand out and listeners are
            // not called.
            if (this.configSnapshot == null) {
                return;
            }
            index = this.index;
            snapshot = this.snapshot;
            configSnapshot = this.configSnapshot;
            differences = this.differences;
        }
        for (NodeVisitor listener : listeners) {
            listener.visit(index, snapshot, configSnapshot, differences);
        }
    }

    synchronized ConfigSnapshot getSnapshot() {
        return configSnapshot;
    }

    ExperimentRecord getExperimentRecord() {
        ConfigSnapshot configSnapshot = getSnapshot();
        // Null until a config snapshot has been visited.
        return configSnapshot == null ? null : configSnapshot.getRoot();
    }

    /** The current variant values that pass the filter (none while the SDK runs without its controller). */
    Map<String, Object> getVariantValues(MapEntryFilter filter) {
        ExperimentController controller = config.getExperimentController();
        return controller == null ? Collections.<String, Object>emptyMap() : controller.getFiltered(filter);
    }

    /** Processes a config the editor pushed; the result reaches the listeners like any config. */
    void applyEditorConfig(ConfigRegistry update) {
        RequestProcessor processor = config.getRequestProcessor();
        if (processor != null) {
            processor.enqueueConfig(RequestType.FORCE_REMOTE_CONFIG, update, null);
        }
    }

    /** Sends the datapoints of a screen that was left. */
    void releaseBindings(List<PropertyBag> bindings) {
        SyncManager events = config.getSyncManager();
        if (events != null) {
            events.sendDatapoints(bindings);
        }
    }

    /**
     * Unlike releaseBindings, which calls sendDatapoints, this passes the datapoints to the sync
     * manager's handleDatapoints.
     */
    void pauseBindings(List<PropertyBag> bindings) {
        SyncManager events = config.getSyncManager();
        if (events != null) {
            events.handleDatapoints(bindings);
        }
    }

    /** Records that the app showed a visual change or fired a view trigger, by its key. */
    void participate(String key) {
        SyncManager events = config.getSyncManager();
        if (events != null) {
            // Each event gets its own new, empty attribute map.
            events.trackEvent(key, SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        }
    }
}
