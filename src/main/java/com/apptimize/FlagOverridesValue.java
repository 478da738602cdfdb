/*
 * Persists a FlagEvaluator's overrides under the key flags. apply rebuilds the evaluator's
 * overrides from stored JSON, getValue writes them back, and shouldClear reports when nothing is
 * left to store.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the flag values of a {@link FlagEvaluator} that are kept as overrides.
 */
class FlagOverridesValue implements ValueReader<JSONObject> {
    private final FlagEvaluator evaluator;

    FlagOverridesValue(FlagEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    @Override
    public String getKey() {
        return "flags";
    }

    @Override
    public void apply(JSONObject value) throws JSONException {
        Map<String, Boolean> overrides = new HashMap<>();
        // A null stored value leaves an empty override set.
        if (value != null) {
            for (Map.Entry<String, Object> entry : JsonUtil.toMap(value).entrySet()) {
                // Stored values are expected to be booleans; each one is cast as it is copied.
                overrides.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        evaluator.overrides = new FlagOverrides(overrides);
    }

    @Override
    public boolean shouldClear() {
        return evaluator.overrides.asMap().isEmpty();
    }

    @Override
    public JSONObject getValue() {
        return JsonUtil.toJson(evaluator.overrides.asMap());
    }
}
