/*
 * List view change whose key is read optionally from its JSON; an absent key gives null.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A change to the items of a list view.
 */
public class ListChange extends ValueChange {
    public ListChange(JSONObject json) {
        super(json);
    }

    @Override
    public String getKey() {
        return json.optString("", null);
    }
}
