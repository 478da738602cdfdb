package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A keyed part of the config that carries items ({@link BuildFlags2}) for the app.
 */
public class ConfigElement implements ConfigNode {
    static final String KEY = "key";
    static final String ITEMS = "items";

    private final String key;
    private final List<BuildFlags2> items;

    ConfigElement(String key, List<BuildFlags2> items) {
        this.key = key;
        this.items = items;
    }

    ConfigElement(JSONObject json, ConfigHolder context) throws JSONException {
        this(json.optString(KEY, null), BuildFlags2.listFromJson(json.optJSONArray(ITEMS), context));
    }

    public String getKey() {
        return key;
    }

    public Collection<BuildFlags2> getItems() {
        return items;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEY, key).put(ITEMS, BuildFlags2.listToJson(items));
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return new ArrayList<ConfigNode>(items);
    }
}
