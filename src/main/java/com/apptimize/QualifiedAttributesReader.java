/*
 * Moves the controller's qualified variants between a stored JSON value, kept under the key
 * "qualified", and its variant store. apply loads the value into the store, getValue reads the
 * store back out as JSON, and shouldClear reports whether nothing is left to keep.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the qualified values of an {@link ExperimentController}.
 */
class QualifiedAttributesReader implements ValueReader<JSONObject> {
    private final ExperimentController controller;

    QualifiedAttributesReader(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public String getKey() {
        return "qualified";
    }

    @Override
    public void apply(JSONObject value) throws JSONException {
        // A null value leaves the variant store untouched rather than emptying it.
        if (value != null) {
            controller.variantStore.load(ExperimentKey.QUALIFIED, value);
        }
    }

    @Override
    public boolean shouldClear() {
        // True when the controller holds no qualified entries, so the stored value can be dropped.
        return controller.get(ExperimentKey.QUALIFIED).isEmpty();
    }

    @Override
    public JSONObject getValue() {
        return controller.variantStore.toJson(ExperimentKey.QUALIFIED);
    }
}
