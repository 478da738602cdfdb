package com.apptimize;

/**
 * The kinds of events and diagnostics that the SDK records.
 */
public enum EventType {
    CACHE_CLEAR,
    CACHE_REPORT,
    CERTIFICATE,
    CHANGED,
    ERROR,
    HOOK_STOP,
    IO_FAILURE,
    JSON_ERROR,
    LOGGED_VALUE,
    METADATA,
    MISSING_DEPENDENCY,
    REFLECTION_ERROR,
    STATE_CHANGE,
    THREAD_DUMP,
    TIMED_LOCATION,
    TIMESTAMP_READ_FAILED,
    WRONG_PROCESS;

    public String getName() {
        return name();
    }
}
