/*
 * A view change read from JSON: the property name is required, the value may be any JSON value,
 * and the type name is optional.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a property of the matched view: the property's name, the JSON value and the value's type name.
 */
public class ItemChange extends ValueChange {
    private final String key;
    private final Object value;
    private final String type;

    public ItemChange(JSONObject json) throws JSONException {
        super(json);
        this.key = json.getString("");
        this.value = json.get("");
        // optString gives an empty string rather than null when the type is absent.
        this.type = json.optString("");
    }

    @Override
    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
