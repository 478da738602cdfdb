package com.apptimize;

/**
 * A key made by an {@link EventTracker}.
 */
class KeyHolder {
    final EventTracker outer;
    String key;

    KeyHolder(EventTracker outer, Object value) {
        this.outer = outer;
    }

    void set(Object value, String key) {
        this.key = key;
    }
}
