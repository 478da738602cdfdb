/*
 * Supplies a condition operand by looking up, in the environment's already decided values, the
 * entry stored under this source's name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition value taken from the flag values already decided in the environment.
 */
class ExperimentSource extends ValueSource {
    ExperimentSource(String experimentName) {
        super(experimentName);
    }

    @Override
    public Object resolve(Environment environment) {
        // Whatever getValues holds under the name is handed back unchanged, with no conversion of
        // its type.
        return environment.getValues().get(name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // the rule format's keys are hidden, as in Condition
        json.put("", name);
    }
}
