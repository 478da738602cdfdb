package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends ObjectBase {
    private JSONObject json;

    private JsonWrapper(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }
}
