/*
 * Holds the SDK's values in one map per ExperimentKey, plus the time of the last change. store
 * resets a key, update merges attributes and reports whether anything changed, and load replaces a
 * key from JSON. Reads return copies, and the flat views qualify each name by its key before a
 * filter such as current() picks entries.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values {@link ExperimentController} keeps, by {@link ExperimentKey}, and the time of their last change.
 */
class VariantStore {
    /**
     * EnumMap visits keys in ExperimentKey declaration order, so getAllValues walks the sets in
     * that order.
     */
    private final Map<ExperimentKey, Map<String, Object>> values = new EnumMap<>(ExperimentKey.class);
    /**
     * Stays zero until store or a changing update runs; load never moves it.
     */
    private long timestamp;

    /** The values of the user's own set, as events carry them. */
    static MapEntryFilter current() {
        return new UnqualifiedEntryFilter();
    }

    /** Starts the key's values afresh. */
    void store(ExperimentKey key) {
        // Moves the timestamp even though the new set is empty and nothing was added.
        values.put(key, new HashMap<String, Object>());
        timestamp = System.currentTimeMillis();
    }

    /**
     * @return whether any value changed
     */
    boolean update(ExperimentKey key, Map<String, Object> attributes) {
        // An unknown key first gets an empty set; this alone doesn't move the timestamp, only a
        // changed attribute does.
        if (!values.containsKey(key)) {
            values.put(key, new HashMap<String, Object>());
        }
        Map<String, Object> current = values.get(key);
        boolean changed = false;
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            // containsKey is checked on its own so that adding a name counts as a change even when
            // its value is null. Example: with {a:1} stored, {a:1, b:2} writes only b and returns
            // true, while {a:1} alone returns false and leaves the timestamp alone.
            if (!current.containsKey(attribute.getKey())
                    || !JsonUtil.valuesEqual(current.get(attribute.getKey()), attribute.getValue())) {
                current.put(attribute.getKey(), attribute.getValue());
                changed = true;
            }
        }
        if (changed) {
            timestamp = System.currentTimeMillis();
        }
        return changed;
    }

    Map<String, Object> getValues(ExperimentKey key) {
        Map<String, Object> current = values.get(key);
        // Always a fresh map, empty for an unknown key, so callers may modify the result without
        // touching the store.
        return current == null ? new HashMap<String, Object>() : new HashMap<>(current);
    }

    /** All values, the names of each set qualified by its key. */
    Map<String, Object> getAllValues() {
        Map<String, Object> all = new HashMap<>();
        for (Map.Entry<ExperimentKey, Map<String, Object>> set : values.entrySet()) {
            for (Map.Entry<String, Object> value : set.getValue().entrySet()) {
                all.put(set.getKey().qualify(value.getKey()), value.getValue());
            }
        }
        return all;
    }

    Map<String, Object> getFilteredValues(MapEntryFilter filter) {
        Map<String, Object> filtered = new HashMap<>();
        // Builds the whole qualified map first, so each call copies every set before filtering.
        for (Map.Entry<String, Object> value : getAllValues().entrySet()) {
            if (filter.matches(value)) {
                filtered.put(value.getKey(), value.getValue());
            }
        }
        return filtered;
    }

    Object getValue(ExperimentKey key, String name) {
        Map<String, Object> current = values.get(key);
        // Null both for an unknown key and for a name stored with a null value.
        return current == null ? null : current.get(name);
    }

    long getTimestamp() {
        return timestamp;
    }

    JSONObject toJson(ExperimentKey key) {
        return JsonUtil.toJson(getValues(key));
    }

    /** Replaces the key's values with stored ones. */
    void load(ExperimentKey key, JSONObject json) throws JSONException {
        // Takes the parsed map as it is, dropping whatever this key held, and leaves the timestamp
        // unchanged.
        values.put(key, JsonUtil.toMap(json));
    }
}
