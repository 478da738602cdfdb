/*
 * Reads and writes one config element as a JSON object with "key" and "items", and takes part in
 * the ConfigNode walk: accept passes the element to the predicate's matches, and its children are
 * its items.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A keyed part of the config that carries items ({@link VariantItem}) for the app.
 */
public class ConfigElement implements ConfigNode {
    static final String KEY = "key";
    static final String ITEMS = "items";

    private final String key;
    private final List<VariantItem> items;

    ConfigElement(String key, List<VariantItem> items) {
        this.key = key;
        this.items = items;
    }

    ConfigElement(JSONObject json, ConfigHolder context) throws JSONException {
        // optString with a null default leaves the key null when it is absent; an absent items
        // array reaches VariantItem.listFromJson as null, because optJSONArray returns null.
        this(json.optString(KEY, null), VariantItem.listFromJson(json.optJSONArray(ITEMS), context));
    }

    public String getKey() {
        return key;
    }

    public Collection<VariantItem> getItems() {
        return items;
    }

    JSONObject toJson() throws JSONException {
        // put with a null key removes the entry, so an element without a key is written with no
        // "key" field.
        return new JSONObject().put(KEY, key).put(ITEMS, VariantItem.listToJson(items));
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        // Here this has the static type ConfigElement, which selects which matches overload the
        // predicate runs; subclasses override accept to change that.
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // A fresh copy is returned, so callers can change it without touching items.
        return new ArrayList<ConfigNode>(items);
    }
}
