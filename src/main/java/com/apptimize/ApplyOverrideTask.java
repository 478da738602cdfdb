/*
 * Does nothing when the binding has no override. Otherwise it runs a ValueChangeTask inline on the
 * current thread with the override's value, so the view shows that value again.
 */
package com.apptimize;

import android.view.View;

/**
 * Puts the rule's value of a binding back on the view, after app code set the property.
 */
class ApplyOverrideTask extends LabeledRunnable {
    final ViewTracker tracker;
    final Binding<?, ?, ?> binding;
    final View view;

    ApplyOverrideTask(ViewTracker tracker, Binding<?, ?, ?> binding, View view) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
    }

    public void run() {
        if (tracker.valueOverrides.containsKey(binding)) {
            new ValueChangeTask(tracker, binding, view, tracker.valueOverrides.get(binding)).run();
        }
    }
}
