/*
 * Immutable map from flag keys to forced values.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Flag values that win over the flags' conditions.
 */
class FlagOverrides {
    private final Map<String, Boolean> values;

    FlagOverrides() {
        this(Collections.<String, Boolean>emptyMap());
    }

    FlagOverrides(Map<String, Boolean> values) {
        // The given map is copied before it is wrapped, so later changes by the caller do not
        // reach this object.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    Map<String, Boolean> asMap() {
        return values;
    }
}
