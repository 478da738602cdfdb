/*
 * Adds a numeric id to a ConfigElement, read from and written to JSON under ID.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A winner or instant update: an element whose items apply to every user in its conditions.
 */
class ScopeEntry extends ConfigElement {
    static final String ID = "id";

    private final long id;

    ScopeEntry(long id, String key, List<VariantItem> buildFlags) {
        super(key, buildFlags);
        this.id = id;
    }

    ScopeEntry(JSONObject json, ConfigHolder context) throws JSONException {
        super(json, context);
        // optLong gives 0 when the id is missing or not a number, so such an entry ends up with id
        // 0.
        this.id = json.optLong(ID);
    }

    long getId() {
        return id;
    }

    @Override
    JSONObject toJson() throws JSONException {
        // Adds the id to the element's own JSON, so toJson output read back by the JSON
        // constructor keeps the same id.
        return super.toJson().put(ID, id);
    }
}
