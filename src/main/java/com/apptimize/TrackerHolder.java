package com.apptimize;

/**
 * EditorScreenCapture's capture, run once its refreshes have settled: captures the current activity.
 */
class TrackerHolder extends LabeledRunnable {
    final EditorScreenCapture tracker;

    TrackerHolder(EditorScreenCapture tracker) {
        this.tracker = tracker;
    }

    public void run() {
        tracker.scheduler.execute(new TrackerActivityAdapter(this));
    }
}
