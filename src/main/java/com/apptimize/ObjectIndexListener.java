/*
 * Reacts to an object receiving an index. Only objects that already have a tracked screen state
 * queue a ViewNodeRunnable and trigger a refresh.
 */
package com.apptimize;

class ObjectIndexListener implements ObjectEventCallback {
    final ScreenTracker tracker;

    private ObjectIndexListener(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEvent(Object object, int index) {
        ScreenState state = tracker.objectStates.getState(object);
        // An object with no recorded state is ignored completely: nothing is queued and no refresh
        // happens.
        if (state != null) {
            tracker.scheduler.enqueue(new ViewNodeRunnable(this, object, index, state));
            tracker.onRefresh();
        }
    }

    ObjectIndexListener(ScreenTracker tracker, ApplyConfigRunnable marker) {
        this(tracker);
    }
}
