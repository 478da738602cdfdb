/*
 * Pairs an object with its index and, on refresh, tells every listener of the owning
 * FragmentTracker about it, passing the object and its index.
 */
package com.apptimize;

import java.lang.ref.WeakReference;

/**
 * A tracked object and its index.
 */
class TrackedFragment {
    private final FragmentTracker tracker;
    private final WeakReference<Object> object;
    final int index;

    TrackedFragment(FragmentTracker tracker, Object object, int index) {
        this.tracker = tracker;
        this.object = new WeakReference<Object>(object);
        this.index = index;
    }

    void refresh() {
        Object tracked = object.get();
        // The object is held only weakly, so once it is collected refresh does nothing and no
        // listener is called.
        if (tracked == null) {
            return;
        }
        for (ObjectEventCallback listener : tracker.listeners) {
            listener.onEvent(tracked, index);
        }
    }
}
