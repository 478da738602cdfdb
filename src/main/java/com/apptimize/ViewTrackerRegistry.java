/*
 * Shared context for view trackers. It hands out the bindings, scheduler, event bus and its own
 * FragmentTracker, creates one ViewTracker per view, and keeps it in a weak map so that find can
 * return it later.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates the trackers of an app's views and finds the tracker of a view.
 */
class ViewTrackerRegistry {
    static boolean debugMode = false;
    static boolean verbose = false;

    private final BindingRegistry bindings;
    private final EventScheduler scheduler;
    private final EventBus eventBus;
    private final FragmentTracker objectTracker;
    /**
     * Weak keys, so an entry disappears once its view is otherwise unreachable, and find then
     * returns null for it.
     */
    private final Map<View, PropertyBinder> trackers = new WeakHashMap<View, PropertyBinder>();

    ViewTrackerRegistry(ClassLoader classLoader, BindingRegistry bindings, EventScheduler scheduler, EventBus eventBus, ConfigHolder config) {
        this.bindings = bindings;
        this.scheduler = scheduler;
        this.eventBus = eventBus;
        // Each registry builds its own FragmentTracker on the shared scheduler.
        this.objectTracker = new FragmentTracker(scheduler);
    }

    BindingRegistry getBindings() {
        return bindings;
    }

    EventScheduler getScheduler() {
        return scheduler;
    }

    EventBus getEventBus() {
        return eventBus;
    }

    FragmentTracker getObjectTracker() {
        return objectTracker;
    }

    /**
     * Rejects only null.
     */
    boolean isTrackable(View view) {
        return view != null;
    }

    /** Tracks a view below the given node, matches it and tracks its children. */
    PropertyBinder createChild(View view, ExperimentNode parent, Integer index) {
        PropertyBinder tracker = new ViewTracker(view, parent, index, this);
        // Registered before prepare, so anything prepare triggers can already find this tracker; a
        // second call for the same view replaces the earlier entry.
        trackers.put(view, tracker);
        tracker.prepare();
        return tracker;
    }

    PropertyBinder find(View view) {
        return trackers.get(view);
    }
}
