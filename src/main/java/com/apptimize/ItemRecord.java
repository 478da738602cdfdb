/*
 * Variant item that wraps a visual rule. It serializes as the item kind with the rule under item,
 * and applying it to a set of names changes nothing.
 */
package com.apptimize;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual rule that a variant or a winner applies.
 */
class ItemRecord extends VariantItem {
    static final String ITEM_KEY = "item";

    private final VisualRule item;

    ItemRecord(VisualRule item) {
        this.item = item;
    }

    VisualRule getItem() {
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
