/*
 * Extends ConfigElement with an id, a variant id, conditions and exclusions (served as primary and
 * secondary), and signed allocation payloads. fromJson and toJson mirror each other field by
 * field, and getChildren lists the allocations before the items, so a walk reaches them first.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment of the config: its targeting, its allocations to variants and its items.
 */
public class ConfigEntry extends ConfigElement implements ItemListProvider {
    static final String ID = "id";
    static final String VARIANT_ID = "variantId";
    static final String CONDITIONS = "conditions";
    static final String EXCLUSIONS = "exclusions";
    static final String ALLOCATIONS = "allocations";

    private final long id;
    private final long variantId;
    private final List<Condition> conditions;
    private final List<Condition> exclusions;
    private final List<SignedPayload> allocations;

    ConfigEntry(long id, String key, long variantId, List<Condition> conditions, List<Condition> exclusions,
                List<SignedPayload> allocations, List<VariantItem> items) {
        super(key, items);
        this.id = id;
        this.variantId = variantId;
        this.conditions = conditions;
        this.exclusions = exclusions;
        this.allocations = allocations;
    }

    static ConfigEntry fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        // A missing "allocations" array gives an empty list, because the loop guard checks for
        // null before reading its length.
        List<SignedPayload> allocations = new ArrayList<>();
        JSONArray array = json.optJSONArray(ALLOCATIONS);
        for (int i = 0; array != null && i < array.length(); i++) {
            allocations.add(SignedPayload.fromJson(array.getJSONObject(i), context));
        }
        // optLong returns 0 for a missing id or variantId, so such an entry gets id 0; the
        // allocations are wrapped unmodifiable, so any later add throws
        // UnsupportedOperationException.
        return new ConfigEntry(json.optLong(ID), json.optString(KEY, null), json.optLong(VARIANT_ID),
                Condition.listFromJson(json.optJSONArray(CONDITIONS), context),
                Condition.listFromJson(json.optJSONArray(EXCLUSIONS), context),
                Collections.unmodifiableList(allocations),
                VariantItem.listFromJson(json.optJSONArray(ITEMS), context));
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (SignedPayload allocation : allocations) {
            array.put(allocation.toJson());
        }
        // super.toJson writes key and items, and the fields added here go into the same object, so
        // fromJson can read its output back in full.
        return super.toJson().put(ID, id).put(VARIANT_ID, variantId)
                .put(CONDITIONS, Condition.toJsonArray(conditions))
                .put(EXCLUSIONS, Condition.toJsonArray(exclusions))
                .put(ALLOCATIONS, array);
    }

    public long getId() {
        return id;
    }

    public long getVariantId() {
        return variantId;
    }

    @Override
    public List<Condition> getPrimary() {
        // ItemListProvider callers see the conditions as the primary list and the exclusions as
        // the secondary one.
        return conditions;
    }

    @Override
    public List<Condition> getSecondary() {
        return exclusions;
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        // Same body as the parent, but here this has the static type ConfigEntry, so matches is
        // resolved against ConfigEntry rather than ConfigElement.
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // Allocations come first, then the items from super: two allocations and three items give
        // five children in that order.
        List<ConfigNode> children = new ArrayList<ConfigNode>(allocations);
        children.addAll(super.getChildren());
        return children;
    }
}
