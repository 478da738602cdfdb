/*
 * Immutable record of enrollment state: experiments keyed by id, a list of exclusions and a
 * version number. toJson and fromJson carry the three fields under the keys experiments,
 * exclusions and version, with each entry written and read through ExperimentEntry's own JSON
 * form.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A version of the user's enrollments: the experiments enrolled in by id, and those left since.
 */
public class Snapshot {
    static final String EXPERIMENTS = "experiments";
    static final String EXCLUSIONS = "exclusions";
    static final String VERSION = "version";

    /**
     * Keyed by entry.experiment.getId(), so two entries for one experiment cannot both be held.
     */
    private final Map<Long, ExperimentEntry> experiments;
    private final List<ExperimentEntry> exclusions;
    private final long version;

    /**
     * An empty snapshot has version 0.
     */
    public Snapshot() {
        this(new HashMap<Long, ExperimentEntry>(), new ArrayList<ExperimentEntry>(), 0);
    }

    public Snapshot(Map<Long, ExperimentEntry> experiments, List<ExperimentEntry> exclusions, long version) {
        // Copies before wrapping, so the caller's collections cannot change the snapshot
        // afterwards, and the getters hand out read-only views.
        this.experiments = Collections.unmodifiableMap(new HashMap<>(experiments));
        this.exclusions = Collections.unmodifiableList(new ArrayList<>(exclusions));
        this.version = version;
    }

    public Map<Long, ExperimentEntry> getExperiments() {
        return experiments;
    }

    public List<ExperimentEntry> getExclusions() {
        return exclusions;
    }

    public long getVersion() {
        return version;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray experimentArray = new JSONArray();
        // The array order follows HashMap iteration, not the order the entries were added.
        for (ExperimentEntry entry : experiments.values()) {
            experimentArray.put(entry.toJson());
        }
        JSONArray exclusionArray = new JSONArray();
        for (ExperimentEntry entry : exclusions) {
            exclusionArray.put(entry.toJson());
        }
        return new JSONObject().put(EXPERIMENTS, experimentArray).put(EXCLUSIONS, exclusionArray).put(VERSION, version);
    }

    public static Snapshot fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        Map<Long, ExperimentEntry> experiments = new HashMap<>();
        JSONArray array = json.getJSONArray(EXPERIMENTS);
        for (int i = 0; i < array.length(); i++) {
            ExperimentEntry entry = ExperimentEntry.fromJson(array.getJSONObject(i), context);
            // For duplicate ids the later entry replaces the earlier one, so two JSON entries for
            // id 7 give one map entry.
            experiments.put(entry.experiment.getId(), entry);
        }
        List<ExperimentEntry> exclusions = new ArrayList<>();
        array = json.getJSONArray(EXCLUSIONS);
        for (int i = 0; i < array.length(); i++) {
            // Exclusions keep their JSON order, duplicates included.
            exclusions.add(ExperimentEntry.fromJson(array.getJSONObject(i), context));
        }
        // A missing experiments, exclusions or version key makes getJSONArray or getLong throw
        // JSONException.
        return new Snapshot(experiments, exclusions, json.getLong(VERSION));
    }
}
