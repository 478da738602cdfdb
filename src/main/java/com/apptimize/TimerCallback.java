/*
 * A task that, when run, tells its ForegroundTracker the background delay is over by calling
 * notifyBackground.
 */
package com.apptimize;

/**
 * Runs when ForegroundTracker's background delay has passed.
 */
class TimerCallback extends LabeledRunnable {
    final ForegroundTracker tracker;

    TimerCallback(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    public void run() {
        tracker.notifyBackground();
    }
}
