/*
 * The kinds that events are tagged with when stored and uploaded.
 */
package com.apptimize;

/**
 * The kinds of events and diagnostics that the SDK records.
 */
public enum EventType {
    CACHE_CLEAR,
    CACHE_REPORT,
    CERTIFICATE,
    CHANGED,
    CHECKSUM_MISMATCH,
    DATAPOINT,
    DURATION,
    ERROR,
    FILTER,
    HOOK_STOP,
    IO_FAILURE,
    JSON_ERROR,
    LOGGED_VALUE,
    METADATA,
    METRIC,
    MISSING_DEPENDENCY,
    NAME,
    NAMED_EVENT,
    NAME_CHANGE,
    PENDING_SEND,
    REFLECTION_ERROR,
    SDK_PARAMETERS,
    RESUME,
    SIZE_LIMIT,
    STATE_CHANGE,
    STORAGE,
    THREAD_DUMP,
    TIMED_LOCATION,
    TIMESTAMP_READ_FAILED,
    TIMING,
    UPDATE,
    WRONG_PROCESS;

    /**
     * Returns the constant's own name, which EventRecord writes as the stored type, so renaming a
     * constant changes the string that is stored and uploaded.
     */
    public String getName() {
        return name();
    }
}
