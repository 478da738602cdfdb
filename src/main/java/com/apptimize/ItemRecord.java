package com.apptimize;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual rule that a variant or a winner applies.
 */
class ItemRecord extends BuildFlags2 {
    static final String ITEM_KEY = "item";

    private final Debug item;

    ItemRecord(Debug item) {
        this.item = item;
    }

    Debug getItem() {
        return item;
    }

    @Override
    public void apply(Set<String> names) {
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(KIND, ITEM).put(ITEM_KEY, item.toJson());
    }
}
