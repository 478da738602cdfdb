package com.apptimize;

/**
 * Removes a SafeModeActivityStateListener from the ActivityTracker.
 */
class ResultRemover implements Stoppable {
    final ActivityTracker tracker;
    final SafeModeActivityStateListener listener;

    ResultRemover(ActivityTracker tracker, SafeModeActivityStateListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void stop() {
        tracker.listeners.remove(listener);
    }
}
