/*
 * Collects parameter values into one map in two ways. add fills in only keys not yet present, so
 * the first value offered for a key stays. record overwrites, so a recorded value replaces
 * anything added or recorded before it. build returns a read-only copy, so later calls do not
 * change a map already returned.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Gathers the SDK parameters that a config's variants set: every parameter they name, with the
 * values of the variants the user is eligible for.
 */
class SdkParametersBuilder {
    private final Map<String, Object> parameters = new HashMap<>();

    static SdkParametersBuilder create() {
        return new SdkParametersBuilder();
    }

    /** Adds parameters that are not yet known. */
    void add(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Example: add({a=1}) then add({a=2}) leaves a=1, while a following record({a=3})
            // makes it 3.
            if (!parameters.containsKey(entry.getKey())) {
                parameters.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Records the values of an eligible variant. */
    void record(Map<String, Object> values) {
        parameters.putAll(values);
    }

    Map<String, Object> build() {
        return Collections.unmodifiableMap(new HashMap<>(parameters));
    }
}
