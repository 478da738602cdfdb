/*
 * A JSON model of a trigger that reads its key and payload strings once, at construction. If
 * either field is missing, getString throws JSONException and no object is built.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger: when the matched view shows or goes, its key is published if its payload names that moment.
 */
public class ObjectChange extends JsonModel {
    private final String key;
    private final String payload;

    public ObjectChange(JSONObject root) throws JSONException {
        super(root);
        this.key = root.getString("");
        this.payload = root.getString("");
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getPayload() {
        return payload;
    }
}
