/*
 * Forwards each non-null key to the owner's config store and drops null keys.
 */
package com.apptimize;

/**
 * Hands the keys of the changes applied to views, and of the view triggers that fire, to the config store.
 */
class EventBus {
    private final ScreenTracker owner;

    EventBus(ScreenTracker owner) {
        this.owner = owner;
    }

    void publish(String key) {
        if (key != null) {
            owner.config.participate(key);
        }
    }
}
