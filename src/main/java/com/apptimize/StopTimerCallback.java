/*
 * Calls onBackground on the tracker given at construction each time it runs.
 */
package com.apptimize;

/**
 * Runs when ActivityTracker's stop delay has passed.
 */
class StopTimerCallback extends LabeledRunnable {
    final ActivityTracker tracker;

    StopTimerCallback(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public void run() {
        tracker.onBackground();
    }
}
