/*
 * A config node for one variant. fromJson parses buckets, SDK parameters and items, toJson writes
 * them back under the same keys, and a walk visits the items as this node's children. It has no
 * conditions of its own, so both condition lists are always empty.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant of an allocation: the buckets it is given, the SDK parameters it sets and its items.
 */
public class ParamSource implements ConfigNode, ItemListProvider {
    static final String RANGES = "ranges";
    static final String PARAMETERS = "parameters";
    static final String ITEMS = "items";

    private final BucketRangeList ranges;
    private final Map<String, Object> values;
    private final List<VariantItem> items;

    ParamSource(BucketRangeList ranges, Map<String, Object> values, List<VariantItem> items) {
        this.ranges = ranges;
        // The parameter map is wrapped as a read-only view rather than copied, so later changes to
        // the caller's map still show through it.
        this.values = Collections.unmodifiableMap(values);
        this.items = items;
    }

    public static ParamSource fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        JSONArray ranges = json.optJSONArray(RANGES);
        JSONObject values = json.optJSONObject(PARAMETERS);
        // Missing ranges give an empty list and missing parameters give an empty map. The items
        // array, possibly null, is passed on to VariantItem.listFromJson.
        return new ParamSource(ranges == null ? BucketRangeList.empty() : BucketRangeList.fromJson(ranges),
                values == null ? Collections.<String, Object>emptyMap() : JsonUtil.toMap(values),
                VariantItem.listFromJson(json.optJSONArray(ITEMS), context));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(RANGES, ranges.toJson()).put(PARAMETERS, JsonUtil.toJson(values))
                .put(ITEMS, VariantItem.listToJson(items));
    }

    public BucketRangeList getRanges() {
        return ranges;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public List<Condition> getPrimary() {
        // Empty lists let callers treat variants the same way as nodes that carry conditions.
        return Collections.emptyList();
    }

    @Override
    public List<Condition> getSecondary() {
        return Collections.emptyList();
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        // Double dispatch to the predicate's overload for ParamSource.
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // A fresh list is built on each call, so a walker cannot change the stored items through
        // it.
        return new ArrayList<ConfigNode>(items);
    }
}
