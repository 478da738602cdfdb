package com.apptimize;

/**
 * ActivityTracker2's capture, run once its refreshes have settled: captures the current activity.
 */
class TrackerHolder extends LabeledRunnable {
    final ActivityTracker2 tracker;

    TrackerHolder(ActivityTracker2 tracker) {
        this.tracker = tracker;
    }

    public void run() {
        tracker.scheduler.execute(new TrackerActivityAdapter(this));
    }
}
