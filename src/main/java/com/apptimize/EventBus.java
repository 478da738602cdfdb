package com.apptimize;

/**
 * Hands the keys of the changes applied to views, and of the view triggers that fire, to the config store.
 */
class EventBus {
    private final ViewTracker2 owner;

    EventBus(ViewTracker2 owner) {
        this.owner = owner;
    }

    void publish(String key) {
        if (key != null) {
            owner.config.participate(key);
        }
    }
}
