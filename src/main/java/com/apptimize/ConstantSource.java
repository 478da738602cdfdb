/*
 * A value source whose resolved value is the constant it was built with, whatever environment is
 * passed in.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition value given in the rule itself.
 */
class ConstantSource extends ValueSource {
    ConstantSource(String constant) {
        super(constant);
    }

    @Override
    public Object resolve(Environment environment) {
        return name;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // the rule format's keys are hidden, as in Condition
        json.put("", name);
    }
}
