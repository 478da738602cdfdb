/*
 * A feature flag read from and written back to JSON under the keys key, conditions and sticky.
 * evaluate first checks the overrides map, then combines the conditions with a three-valued AND.
 * isOverridden tells the caller whether to keep a result as an override, which holds only for
 * sticky flags that came out true.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feature flag of the config: on when all its conditions hold. A sticky flag, once on, stays on.
 */
public class FlagDefinition {
    static final String KEY = "key";
    static final String CONDITIONS = "conditions";
    static final String STICKY = "sticky";

    private final String key;
    private final List<Condition> conditions;
    private final boolean sticky;

    FlagDefinition(String key, List<Condition> conditions, boolean sticky) {
        this.key = key;
        this.conditions = conditions;
        this.sticky = sticky;
    }

    static FlagDefinition fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        // A missing key becomes null, and a missing sticky field becomes false.
        return new FlagDefinition(json.optString(KEY, null),
                Condition.listFromJson(json.optJSONArray(CONDITIONS), context), json.optBoolean(STICKY));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEY, key).put(CONDITIONS, Condition.toJsonArray(conditions)).put(STICKY, sticky);
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the overriding value if there is one, else whether all conditions hold (null when one can't tell)
     */
    public Boolean evaluate(Environment environment, Map<String, Boolean> overrides) {
        // The check uses containsKey rather than a null test, so an override stored as null also
        // wins and yields null.
        if (overrides.containsKey(key)) {
            return overrides.get(key);
        }
        // Three-valued AND: any false ends the loop at once with false, while an unknown only
        // lowers the result to null. Example: true, null, true gives null; null, false gives
        // false.
        Boolean result = true;
        for (Condition condition : conditions) {
            Boolean value = condition.evaluate(environment);
            if (value == null) {
                result = null;
            } else if (!value) {
                return false;
            }
        }
        return result;
    }

    /**
     * @return whether the value is kept as an override for later evaluations
     */
    public boolean isOverridden(Boolean value) {
        return sticky && Boolean.TRUE.equals(value);
    }
}
