/*
 * Wraps a JSON object; the private constructor leaves fromJson as the only way to make one.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The JSON element that an entity was read from.
 */
public class ElementContext {
    private final JSONObject json;

    private ElementContext(JSONObject json) {
        this.json = json;
    }

    public static ElementContext fromJson(JSONObject json) {
        return new ElementContext(json);
    }
}
