/*
 * Gives each newly seen fragment object an index and posts a refresh task for it, and indexOf
 * reads that index back. Listeners live in a copy-on-write list, so they can be added while the
 * list is being iterated.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks objects that show views (fragments), each with the index it was tracked at, and tells the listeners.
 */
class FragmentTracker {
    private final EventScheduler scheduler;
    /**
     * Weak keys let a fragment be garbage-collected once the app drops it, and its entry then goes
     * away.
     */
    private final Map<Object, TrackedFragment> nodes = new WeakHashMap<Object, TrackedFragment>();
    final List<ObjectEventCallback> listeners = new CopyOnWriteArrayList<ObjectEventCallback>();

    FragmentTracker(EventScheduler scheduler) {
        this.scheduler = scheduler;
    }

    void addListener(ObjectEventCallback listener) {
        listeners.add(listener);
    }

    Integer indexOf(Object object) {
        TrackedFragment node = nodes.get(object);
        // An object that was never tracked gives null rather than an index.
        return node == null ? null : node.index;
    }

    void track(Object object) {
        if (!nodes.containsKey(object)) {
            // The index is the map's size when the object is tracked: the first object gets 0 and
            // the second gets 1.
            TrackedFragment node = new TrackedFragment(this, object, nodes.size());
            nodes.put(object, node);
            scheduler.post(new FragmentRefreshRunnable(this, node));
        }
    }
}
