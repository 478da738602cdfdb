/*
 * Extends DatabaseSession with key/value pair storage and removal, plus batch insertion of
 * EventRecords and batch deletion by JSON.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventRecorder extends DatabaseSession {

    void addPair(String key, String value);

    void deleteKey(String key);

    void addEvents(List<EventRecord> events);

    void deleteEvents(List<JSONObject> json);
}
