/*
 * An event that holds the key taken from a NameBuilder. writeTo emits the key under "key", and a
 * null key removes that field.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Records the user id that the following events belong to. */
class NameQuery extends EventRecord {
    private final String key;

    protected NameQuery(NameBuilder<?> builder) {
        super(builder);
        key = NameBuilder.getKey(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("key", key);
    }
}
