/*
 * A DatabaseSession that holds nothing: commit and close do nothing, lookups give null, the size
 * is 0 and event loading gives an empty list, so callers can use a session before the database
 * exists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A session on a database that is still being created: nothing is stored in it yet.
 */
class CreatingSession implements DatabaseSession {
    final EventDatabaseHelper helper;

    CreatingSession(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void commit() {
    }

    @Override
    public void close() {
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public List<JSONObject> loadEvents() {
        // A new list on every call, so a caller that adds to it changes nothing for later calls.
        return new ArrayList<JSONObject>();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
