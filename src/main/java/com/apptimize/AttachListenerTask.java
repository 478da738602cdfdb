/*
 * Builds a new map from view bindings to override values by resolving each item change in the
 * tracker's state against the view, stores it on the tracker, applies every value with
 * ValueChangeTask, and only then calls tracker.attach.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * After a view is matched: keeps the values that the matched rules set as the view's overrides, sets them on the view
 * and fires the view's appear triggers.
 */
class AttachListenerTask extends LabeledRunnable {
    final ViewTracker tracker;
    final View view;

    AttachListenerTask(ViewTracker tracker, View view) {
        this.tracker = tracker;
        this.view = view;
    }

    public void run() {
        // A fresh map replaces the tracker's previous overrides wholesale, so a binding that no
        // longer matches loses its override.
        Map<Binding<?, ?, ?>, Object> overrides = new HashMap<Binding<?, ?, ?>, Object>();
        for (ItemChange change : tracker.state.getItemChanges()) {
            Binding<?, ?, ?> binding = tracker.propertyResolver.lookup(view, change.getKey());
            // A key that this view class has no property for is logged and skipped, so one unknown
            // key does not stop the others.
            if (binding == null) {
                Logger.warn(ViewTracker.TAG, "No property " + change.getKey() + " on " + view.getClass().getName());
                continue;
            }
            // When two changes resolve to the same binding, put keeps only the later value.
            overrides.put(binding, change.getValue());
        }
        tracker.valueOverrides = overrides;
        for (Map.Entry<Binding<?, ?, ?>, Object> entry : overrides.entrySet()) {
            // run is called directly, so each value is applied on the current thread, in HashMap
            // iteration order, which is unspecified.
            new ValueChangeTask(tracker, entry.getKey(), view, entry.getValue()).run();
        }
        tracker.attach();
    }
}
