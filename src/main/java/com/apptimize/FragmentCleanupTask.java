/*
 * Task that, when run, removes the entry for one fragment or window from the tracker's
 * fragmentStates, using the wrapper as the key.
 */
package com.apptimize;

/**
 * Drops the state of a fragment or window that is gone.
 */
class FragmentCleanupTask extends LabeledRunnable {
    final ScreenTracker tracker;
    final ValueWrapper fragment;

    FragmentCleanupTask(ScreenTracker tracker, ValueWrapper fragment) {
        this.tracker = tracker;
        this.fragment = fragment;
    }

    public void run() {
        tracker.fragmentStates.remove(fragment);
    }
}
