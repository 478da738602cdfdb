/*
 * Immutable holder of one string, the timestamp as JSON text, set at construction and returned
 * unchanged.
 */
package com.apptimize;

/**
 * A stored config with its timestamp as JSON text.
 */
class StoredConfig {
    private final String timestampValue;

    StoredConfig(String timestampValue) {
        this.timestampValue = timestampValue;
    }

    String getTimestampValue() {
        return timestampValue;
    }
}
