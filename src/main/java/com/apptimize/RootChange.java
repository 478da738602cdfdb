/*
 * Wraps a rule's root JSON entry: isValid tests for the key field, and getKey reads it. getKey
 * returns null when the JSON is null or the field is absent.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The rule's own entry, first among its changes; it carries the rule's key, if there is one.
 */
public class RootChange extends ValueChange {
    public RootChange(JSONObject json) {
        super(json);
    }

    public static boolean isValid(JSONObject json) {
        return json != null && json.has("");
    }

    @Override
    public String getKey() {
        return json == null ? null : json.optString("", null);
    }
}
