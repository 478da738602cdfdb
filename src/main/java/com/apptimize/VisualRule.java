/*
 * Parses a rule from JSON into a selector path and a list of actions, keeping the JSON object
 * itself so that toJson hands back exactly what was read. toList parses an array of rules, and
 * actionsOf flattens the actions of many rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual rule: a path of selectors from the screen down to a view, and the actions applied to the views it matches.
 */
public class VisualRule {
    public static boolean enabled = false;

    final List<PropertyBag> path;
    final List<ValueChange> actions;
    /**
     * The very object passed to the constructor, returned as is by toJson, so later edits to it
     * show through.
     */
    private final JSONObject json;

    VisualRule(List<PropertyBag> path, List<ValueChange> actions, JSONObject json) {
        this.path = path;
        this.actions = actions;
        this.json = json;
    }

    public static VisualRule fromJson(JSONObject json) throws JSONException {
        return new VisualRule(PropertyBag.fromJsonArray(json.getJSONArray("")), ActionParser.parseActions(json), json);
    }

    public static List<VisualRule> toList(JSONArray array) throws JSONException {
        List<VisualRule> rules = new ArrayList<VisualRule>();
        // A malformed element aborts the whole list with JSONException.
        for (int i = 0; i < array.length(); i++) {
            rules.add(fromJson(array.getJSONObject(i)));
        }
        return rules;
    }

    /** All the actions of the rules, in order. */
    public static List<ValueChange> actionsOf(List<VisualRule> rules) {
        // Keeps rule order and, within each rule, action order; duplicates are kept.
        List<ValueChange> actions = new ArrayList<ValueChange>();
        for (VisualRule rule : rules) {
            actions.addAll(rule.actions);
        }
        return actions;
    }

    public JSONObject toJson() {
        return json;
    }
}
