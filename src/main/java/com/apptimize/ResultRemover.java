package com.apptimize;

/**
 * Removes an ExperimentResult from the ActivityTracker.
 */
class ResultRemover implements Stoppable {
    final ActivityTracker tracker;
    final ExperimentResult result;

    ResultRemover(ActivityTracker tracker, ExperimentResult result) {
        this.tracker = tracker;
        this.result = result;
    }

    @Override
    public void stop() {
        tracker.listeners.remove(result);
    }
}
