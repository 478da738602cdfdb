/*
 * Pairs an experiment with a Tracker of named double values and a discarded flag. A continuing
 * enrollment shares the previous entry's Tracker, so values recorded through either entry go into
 * one map. toJson and fromJson carry the experiment, the values and the flag across storage.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's enrollment in an experiment, with the values recorded for it since.
 */
class ExperimentEntry {
    static final String EXPERIMENT = "experiment";
    static final String VALUES = "values";
    static final String DISCARDED = "discarded";

    final ConfigEntry experiment;
    final Tracker tracker;
    /**
     * Guarded by the entry's lock, since markDiscarded and isDiscarded are synchronized.
     */
    private boolean discarded;

    private ExperimentEntry(ConfigEntry experiment, Tracker tracker, boolean discarded) {
        this.experiment = experiment;
        this.tracker = tracker;
        this.discarded = discarded;
    }

    static ExperimentEntry fromRecord(ConfigEntry experiment) {
        return new ExperimentEntry(experiment, new Tracker(new HashMap<String, Double>()), false);
    }

    /** The enrollment goes on: the values recorded so far are kept. */
    static ExperimentEntry fromRecord(ConfigEntry experiment, ExperimentEntry previous) {
        // The flag is copied at this moment, so a later markDiscarded on previous does not reach
        // the new entry.
        return new ExperimentEntry(experiment, previous.tracker, previous.discarded);
    }

    synchronized void markDiscarded() {
        discarded = true;
    }

    synchronized boolean isDiscarded() {
        return discarded;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(EXPERIMENT, experiment.toJson()).put(VALUES, JsonUtil.toJson(tracker.getValues()))
                .put(DISCARDED, isDiscarded());
    }

    static ExperimentEntry fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        Map<String, Double> values = new HashMap<>();
        for (Map.Entry<String, Object> value : JsonUtil.toMap(json.getJSONObject(VALUES)).entrySet()) {
            // Each stored value must be a Number or the cast throws ClassCastException; integers
            // become doubles, so 3 becomes 3.0.
            values.put(value.getKey(), ((Number) value.getValue()).doubleValue());
        }
        // A missing discarded key reads as false.
        return new ExperimentEntry(ConfigEntry.fromJson(json.getJSONObject(EXPERIMENT), context), new Tracker(values),
                json.optBoolean(DISCARDED));
    }

    /** The values recorded for an enrollment. */
    static class Tracker {
        private final Map<String, Double> values;

        Tracker(Map<String, Double> values) {
            // Keeps the given map itself rather than a copy; each place that creates a Tracker
            // here passes a new map.
            this.values = values;
        }

        synchronized void recordValue(String name, double value) {
            // Replaces any earlier value under the name.
            values.put(name, value);
        }

        /** Adds to the value recorded under the name. */
        synchronized void recordValueUpdate(String name, double value) {
            Double old = values.get(name);
            // Example: recording 2.5 and then an update of 1.0 gives 3.5; with nothing recorded
            // yet, the update is stored as it is.
            values.put(name, old == null ? value : old + value);
        }

        synchronized Map<String, Double> getValues() {
            // Returns a copy, so callers can read it without holding the lock.
            return new HashMap<>(values);
        }
    }
}
