/*
 * An immutable config node that pairs a name with two condition lists and one visual rule.
 * fromJson and toJson map these four fields to the keys held in the constants, so both directions
 * must keep using the same constants. As a leaf it has no children: a walk hands it to the
 * predicate and goes no deeper.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named visual rule of the config, applied when any of its first or all of its second conditions hold.
 */
public class NamedValue implements ConfigNode {
    static final String NAME = "name";
    static final String ANY = "any";
    static final String ALL = "all";
    static final String RULE = "rule";

    private final String name;
    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final VisualRule rule;

    NamedValue(String name, List<Condition> anyConditions, List<Condition> allConditions, VisualRule rule) {
        this.name = name;
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.rule = rule;
    }

    static NamedValue fromJson(JSONObject json, ConfigHolder context) throws JSONException {
        // The name and both lists are optional. A missing name becomes null, and a missing array
        // is passed on to Condition.listFromJson. A missing rule object makes getJSONObject throw
        // JSONException, which aborts the parse.
        return new NamedValue(json.optString(NAME, null),
                Condition.listFromJson(json.optJSONArray(ANY), context),
                Condition.listFromJson(json.optJSONArray(ALL), context),
                VisualRule.fromJson(json.getJSONObject(RULE)));
    }

    JSONObject toJson() throws JSONException {
        // Because org.json's put drops a null value, a nameless value is written without any name
        // key.
        return new JSONObject().put(NAME, name).put(ANY, Condition.toJsonArray(anyConditions))
                .put(ALL, Condition.toJsonArray(allConditions)).put(RULE, rule.toJson());
    }

    public String getName() {
        return name;
    }

    public List<Condition> getAnyConditions() {
        // The lists are returned as stored, not copied, so callers share them with this node.
        return anyConditions;
    }

    public List<Condition> getAllConditions() {
        return allConditions;
    }

    public VisualRule getRule() {
        return rule;
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        // Double dispatch: the predicate's overload for NamedValue decides the result.
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return Collections.emptyList();
    }
}
