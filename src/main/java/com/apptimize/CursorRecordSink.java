/*
 * Writes key/value pairs and events through the helper, always on the database handle inherited
 * from ExistingSession, so every write belongs to that one session.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Writes events and key/value pairs to the database in one transaction.
 */
class CursorRecordSink extends ExistingSession implements EventRecorder {

    CursorRecordSink(EventDatabaseHelper helper) {
        super(helper);
    }

    @Override
    public void addPair(String key, String value) {
        helper.insertKeyValue(database, key, value);
    }

    @Override
    public void deleteKey(String key) {
        // Deleting a key is done by passing the key to helper.execute on the same handle.
        helper.execute(database, key);
    }

    @Override
    public void addEvents(List<EventRecord> events) {
        helper.insertEvents(database, events);
    }

    @Override
    public void deleteEvents(List<JSONObject> json) {
        helper.deleteEvents(database, json);
    }
}
