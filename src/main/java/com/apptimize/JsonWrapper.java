/*
 * Wraps a JSONObject so that toJson returns that same stored instance, unchanged.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends ObjectBase {
    private JSONObject json;

    JsonWrapper(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
