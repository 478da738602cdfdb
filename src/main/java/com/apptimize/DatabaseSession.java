/*
 * The contract of a session: stored strings, events and their count, a JSON form, and commit and
 * close to end it.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A session on the database: reads stored values and events; commit() marks it successful, close() ends it.
 */
public interface DatabaseSession {
    void commit();
    void close();

    String getString(String key);

    List<JSONObject> loadEvents();
    int size();

    JSONObject toJson();

}
