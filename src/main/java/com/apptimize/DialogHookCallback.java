/*
 * A DialogListener that hands each shown dialog's wrapper and root view to the ScreenTracker,
 * which handles it as a changed fragment view.
 */
package com.apptimize;

import android.view.View;

/**
 * Tracks the views of a dialog or popup window that is shown.
 */
class DialogHookCallback implements DialogListener {
    final ScreenTracker tracker;

    DialogHookCallback(ScreenTracker tracker, AccessMarker unused) {
        this.tracker = tracker;
    }

    @Override
    public void onDialog(ValueWrapper window, View root) {
        tracker.onFragmentViewChanged(window, root);
    }
}
