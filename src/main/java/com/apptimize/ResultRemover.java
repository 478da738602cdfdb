package com.apptimize;

/**
 * Removes a SafeModeActivityStateListener from the ActivityTracker.
 */
class ResultRemover implements Stoppable {
    final ActivityTracker tracker;
    final SafeModeActivityStateListener result;

    ResultRemover(ActivityTracker tracker, SafeModeActivityStateListener result) {
        this.tracker = tracker;
        this.result = result;
    }

    @Override
    public void stop() {
        tracker.listeners.remove(result);
    }
}
