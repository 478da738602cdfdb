/*
 * A task that applies one value to one view through a binding, logging instead of throwing when
 * the binding fails.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * Sets a rule's value on a view through its binding, marking the tracker as updating meanwhile.
 */
class ValueChangeTask extends LabeledRunnable {
    final ViewTracker tracker;
    final Binding<?, ?, ?> binding;
    final View view;
    final Object value;

    ValueChangeTask(ViewTracker tracker, Binding<?, ?, ?> binding, View view, Object value) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
        this.value = value;
    }

    public void run() {
        // Saves the flag instead of simply clearing it afterwards, so a run nested inside another
        // update leaves updating true when it returns.
        boolean wasUpdating = tracker.updating;
        tracker.updating = true;
        try {
            binding.setValue(view, value);
        } catch (BindingException | JSONException e) {
            Logger.error(ViewTracker.TAG, "Can't set " + binding.getPropertyName() + " on " + view, e);
        } finally {
            // Restored in finally, so the previous flag comes back even when setValue throws an
            // unchecked exception.
            tracker.updating = wasUpdating;
        }
    }
}
