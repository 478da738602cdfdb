/*
 * Keeps a pipeline's data in two maps: string pairs in values and events in a TreeMap keyed by
 * sequence number, so reads come back in sequence order. The store is its own cache, and every
 * session or sink it opens writes straight into the same maps, with commit and close doing
 * nothing, so a write is seen at once by any later read.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store in memory for the tests whose code runs past the database: the database's name and SQL are hidden
 * literals (""), so EventDatabaseHelper stops at Context.getDatabasePath("").
 */
class MemoryStore implements DataStore, StorageBackend {
    final Map<String, String> values = new HashMap<String, String>();
    /**
     * addEvents keys by record.id and deleteEvents by the sequence number read from the JSON; a
     * delete finds its event only if the two agree.
     */
    final TreeMap<Long, JSONObject> events = new TreeMap<Long, JSONObject>();

    public StorageBackend getCache() {
        return this;
    }

    /**
     * Nothing to create: the maps exist from construction.
     */
    public void createDatabase() {
    }

    /**
     * A session is a sink over the same maps.
     */
    public DatabaseSession open() {
        return createRecordSink();
    }

    public EventRecorder createRecordSink() {
        return new EventRecorder() {
            public void addPair(String key, String value) {
                values.put(key, value);
            }

            public void deleteKey(String key) {
                values.remove(key);
            }

            public void addEvents(List<EventRecord> records) {
                try {
                    for (EventRecord record : records) {
                        // A record whose id is already stored replaces the earlier one.
                        events.put(record.id, record.toJson());
                    }
                } catch (JSONException e) {
                    // The sink methods declare no checked exception, so a JSON failure is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }

            public void deleteEvents(List<JSONObject> json) {
                try {
                    for (JSONObject event : json) {
                        events.remove(EventRecord.readSequenceNumber(event));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            public void commit() {
            }

            public void close() {
            }

            public String getString(String key) {
                return values.get(key);
            }

            public List<JSONObject> loadEvents() {
                return new ArrayList<JSONObject>(events.values());
            }

            public int size() {
                return events.size();
            }

            // The event with the highest sequence number, or null when none is stored.
            public JSONObject toJson() {
                return events.isEmpty() ? null : events.lastEntry().getValue();
            }
        };
    }
}
