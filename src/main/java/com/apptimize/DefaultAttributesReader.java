/*
 * Bridges the controller's DEFAULTS values and a JSON object stored under the key defaults: apply
 * loads the JSON into the variant store, getValue writes it back out, and shouldClear reports when
 * no defaults are left.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user's own values of an {@link ExperimentController}.
 */
class DefaultAttributesReader implements ValueReader<JSONObject> {
    private final ExperimentController controller;

    DefaultAttributesReader(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public String getKey() {
        return "defaults";
    }

    @Override
    public void apply(JSONObject value) throws JSONException {
        // A null value is ignored, leaving the current defaults unchanged.
        if (value != null) {
            controller.variantStore.load(ExperimentKey.DEFAULTS, value);
        }
    }

    @Override
    public boolean shouldClear() {
        return controller.get(ExperimentKey.DEFAULTS).isEmpty();
    }

    @Override
    public JSONObject getValue() {
        return controller.variantStore.toJson(ExperimentKey.DEFAULTS);
    }
}
