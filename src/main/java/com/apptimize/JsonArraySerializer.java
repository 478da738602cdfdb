/*
 * Parses text into a JSON array; malformed text throws a JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class JsonArraySerializer implements Serializer<JSONArray> {
    @Override
    public JSONArray deserialize(String text) throws JSONException {
        return new JSONArray(text);
    }
}
