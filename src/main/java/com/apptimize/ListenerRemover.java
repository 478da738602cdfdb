/*
 * Stoppable that, when stopped, unregisters one listener from the tracker's listener list.
 */
package com.apptimize;

/**
 * Removes a SafeModeActivityStateListener from the ActivityTracker.
 */
class ListenerRemover implements Stoppable {
    final ActivityTracker tracker;
    final SafeModeActivityStateListener listener;

    ListenerRemover(ActivityTracker tracker, SafeModeActivityStateListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void stop() {
        // Removing a listener that is already gone leaves the list unchanged, so a second stop
        // changes nothing.
        tracker.listeners.remove(listener);
    }
}
