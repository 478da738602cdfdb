/*
 * Resolves a condition value by looking its name up in an Environment's custom properties, and
 * writes that name back out when the condition is serialized.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition value taken from the environment's custom properties.
 */
class PropertySource extends ValueSource {
    PropertySource(String propertyName) {
        super(propertyName);
    }

    String getPropertyName() {
        // The cast holds because the only constructor passes a String up as the name.
        return (String) name;
    }

    @Override
    public Object resolve(Environment environment) {
        // The lookup result is returned as is, with no default for a missing property.
        return environment.getCustomProperties().get(getPropertyName());
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // the rule format's keys are hidden, as in Condition
        json.put("", name);
    }
}
