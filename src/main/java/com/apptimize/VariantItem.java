/*
 * Base for the items a variant sets, with static helpers that parse one item or an array from JSON
 * and write a list back; the kind field picks the subclass. Items are leaves of the config tree:
 * they have no children, and each hands itself to an event predicate.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item that a variant or a winner sets: a named value ({@link ConfigValue}, {@link NamedRecord})
 * or a visual rule ({@link ItemRecord}).
 */
public abstract class VariantItem implements ConfigNode {
    static final String KIND = "kind";

    static final int VALUE = 0;
    static final int RECORD = 1;
    static final int ITEM = 2;

    public static VariantItem fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        // optInt gives 0 when kind is absent or not a number, so such items fall to the default
        // and are read as ConfigValue, the same as VALUE.
        switch (json.optInt(KIND)) {
            case RECORD:
                return new NamedRecord(json);
            case ITEM:
                // A rule item needs a nested object under ItemRecord.ITEM_KEY; getJSONObject
                // throws JSONException when it is missing.
                return new ItemRecord(VisualRule.fromJson(json.getJSONObject(ItemRecord.ITEM_KEY)));
            default:
                return new ConfigValue(json);
        }
    }

    static List<VariantItem> listFromJson(JSONArray json, ConfigHolder context) throws JSONException {
        List<VariantItem> items = new ArrayList<>();
        // A null array yields an empty list instead of an exception; one bad element aborts the
        // whole list with JSONException.
        for (int i = 0; json != null && i < json.length(); i++) {
            items.add(fromJson(json.getJSONObject(i), context));
        }
        // The list is read-only, so callers can't add or remove parsed items.
        return Collections.unmodifiableList(items);
    }

    static JSONArray listToJson(List<VariantItem> items) throws JSONException {
        JSONArray json = new JSONArray();
        for (VariantItem item : items) {
            json.put(item.toJson());
        }
        return json;
    }

    public static String quote(String text) {
        return "\"" + text + "\"";
    }

    /**
     * @return the name a variable is known by in the config: its name, type and nested type
     */
    public static String buildQualifiedName(String type, String nestedType, String name) {
        // Example: type "string", nestedType null and name "color" give color:string; type "list"
        // with nestedType "int" gives color:list<int>.
        return name + ":" + type + (nestedType == null ? "" : "<" + nestedType + ">");
    }

    /** Adds the names this item sets to the given set. */
    public abstract void apply(Set<String> names);

    public abstract JSONObject toJson() throws JSONException;

    @Override
    public boolean accept(EventPredicate predicate) {
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // Returns the same immutable empty list every time, so no caller can attach children.
        return Collections.emptyList();
    }
}
