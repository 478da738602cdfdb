/*
 * Storage adapter keyed "snapshot" for an ExperimentSyncer. getValue serializes the syncer's
 * current snapshot, and apply parses stored JSON using the given ConfigHolder before handing it to
 * applySnapshot. A null stored value is ignored, and shouldClear always returns false.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the snapshot of an {@link ExperimentSyncer}; a stored one is applied when loaded.
 */
class SnapshotValue implements ValueReader<JSONObject> {
    private final ExperimentSyncer syncer;
    private final ConfigHolder context;

    SnapshotValue(ExperimentSyncer syncer, ConfigHolder context) {
        this.syncer = syncer;
        this.context = context;
    }

    @Override
    public String getKey() {
        return "snapshot";
    }

    @Override
    public void apply(JSONObject value) throws JSONException {
        if (value != null) {
            syncer.applySnapshot(Snapshot.fromJson(value, context));
        }
    }

    @Override
    public boolean shouldClear() {
        return false;
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return syncer.getSnapshot().toJson();
    }
}
