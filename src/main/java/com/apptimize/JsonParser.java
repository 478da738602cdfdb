/*
 * Parses a string into a JSONObject and throws JSONException when the text is not a valid JSON
 * object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonParser implements Serializer<JSONObject> {
    @Override
    public JSONObject deserialize(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }
}
