/*
 * A value source that resolves to the user attribute of its name among the controller's DEFAULTS
 * values, ignoring the environment passed in.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition value taken from the user attributes that the SDK holds.
 */
class ContextSource extends ValueSource {
    private final ConfigHolder context;

    ContextSource(String attributeName, ConfigHolder context) {
        super(attributeName);
        this.context = context;
    }

    @Override
    public Object resolve(Environment environment) {
        // The controller is fetched from the holder on every resolve, so the result reflects the
        // attributes as they are at that moment.
        return context.getExperimentController().getValue(ExperimentKey.DEFAULTS, (String) name);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // the rule format's keys are hidden, as in Condition
        json.put("", name);
    }
}
