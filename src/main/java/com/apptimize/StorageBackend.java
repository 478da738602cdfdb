/*
 * Three operations: create the database, open a session on it, and create a sink for event
 * records.
 */
package com.apptimize;

/**
 * The database behind a {@link DataStore}: sessions that read it and sinks that write it.
 */
public interface StorageBackend {
    void createDatabase();

    DatabaseSession open();

    EventRecorder createRecordSink();
}
