/*
 * Holds a key string and the tracker that made it; set replaces the key and ignores its value
 * argument.
 */
package com.apptimize;

/**
 * A key made by an {@link EventTracker}.
 */
class KeyHolder {
    final EventTracker tracker;
    String key;

    KeyHolder(EventTracker tracker, Object value) {
        this.tracker = tracker;
    }

    void set(Object value, String key) {
        this.key = key;
    }
}
