/*
 * Parses the config JSON into lists of entries, scopes, named values, flag definitions and
 * conditions, and writes the same lists back in toJson. At the end of construction it runs a
 * CompositeVisitor with ConfigCollectorVisitor over itself, handing the collector this registry.
 * getEntries, getEntry, getElements and getKeys read the index fields, not the parsed lists, and
 * getVisualRules walks the tree again on each call.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiment config (rule type 4): experiments, winners, visual rules, flags and the conditions
 * that all of it rests on. The walk of {@link ConfigCollectorVisitor} indexes it when it is made.
 */
public class ConfigRegistry extends RolloutRule implements ConfigNode {
    static final String ENTRIES = "entries";
    static final String SCOPES = "scopes";
    static final String RULES = "rules";
    static final String FLAGS = "flags";
    static final String CONDITIONS = "conditions";

    /**
     * Returned as parsed by getType, whatever number the JSON held.
     */
    private final int type;
    private final List<ConfigEntry> configEntries;
    private final List<ScopeEntry> scopes;
    private final List<NamedValue> namedValues;
    private final List<FlagDefinition> flagDefinitions;
    private final List<Condition> conditions;

    /**
     * Field initializers run before the constructor body, so these collections already exist when
     * the walk at the end of the constructor is given this registry.
     */
    final Map<String, ConfigEntry> entriesByKey = new HashMap<>();
    final List<ConfigEntry> entries = new ArrayList<>();
    final List<ConfigElement> elements = new ArrayList<>();
    final Set<String> names = new HashSet<>();

    ConfigRegistry(int type, List<ConfigEntry> configEntries, List<ScopeEntry> scopes, List<NamedValue> namedValues,
                   List<FlagDefinition> flagDefinitions, List<Condition> conditions) {
        this.type = type;
        this.configEntries = configEntries;
        this.scopes = scopes;
        this.namedValues = namedValues;
        this.flagDefinitions = flagDefinitions;
        this.conditions = conditions;
        // The walk runs last, after every list field is assigned, because getChildren reads
        // configEntries, scopes and namedValues; run earlier, it would meet null lists.
        new CompositeVisitor(new ConfigCollectorVisitor(this, SdkParametersBuilder.create())).accept(this);
    }

    public static ConfigRegistry fromJson(JSONObject json, ConfigHolder context) {
        try {
            return parse(json, context);
        } catch (JSONException e) {
            // rethrowUnchecked's result is thrown, so the compiler sees the branch end, and the
            // JSONException reaches callers unchecked, letting fromJson declare no checked
            // exception.
            throw rethrowUnchecked(e);
        }
    }

    private static ConfigRegistry parse(JSONObject json, ConfigHolder context) throws JSONException {
        List<ConfigEntry> configEntries = new ArrayList<>();
        JSONArray array = json.optJSONArray(ENTRIES);
        // Each loop allows an absent key: optJSONArray returns null and the guard skips the loop,
        // so a config with no "flags" gets an empty flag list.
        for (int i = 0; array != null && i < array.length(); i++) {
            configEntries.add(ConfigEntry.fromJson(array.getJSONObject(i), context));
        }
        List<ScopeEntry> scopes = new ArrayList<>();
        array = json.optJSONArray(SCOPES);
        for (int i = 0; array != null && i < array.length(); i++) {
            scopes.add(new ScopeEntry(array.getJSONObject(i), context));
        }
        List<NamedValue> namedValues = new ArrayList<>();
        array = json.optJSONArray(RULES);
        for (int i = 0; array != null && i < array.length(); i++) {
            namedValues.add(NamedValue.fromJson(array.getJSONObject(i), context));
        }
        List<FlagDefinition> flagDefinitions = new ArrayList<>();
        array = json.optJSONArray(FLAGS);
        for (int i = 0; array != null && i < array.length(); i++) {
            flagDefinitions.add(FlagDefinition.fromJson(array.getJSONObject(i), context));
        }
        // the type is read under RolloutRule's key, which is hidden
        return new ConfigRegistry(json.getInt(""), configEntries, scopes, namedValues, flagDefinitions,
                Condition.listFromJson(json.optJSONArray(CONDITIONS), context));
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // Each list is written under the key it was read from, so parse can read the output again.
        JSONArray entryArray = new JSONArray();
        for (ConfigEntry entry : configEntries) {
            entryArray.put(entry.toJson());
        }
        JSONArray scopeArray = new JSONArray();
        for (ScopeEntry scope : scopes) {
            scopeArray.put(scope.toJson());
        }
        JSONArray ruleArray = new JSONArray();
        for (NamedValue namedValue : namedValues) {
            ruleArray.put(namedValue.toJson());
        }
        JSONArray flagArray = new JSONArray();
        for (FlagDefinition flag : flagDefinitions) {
            flagArray.put(flag.toJson());
        }
        // the type is written under RolloutRule's key, which is hidden
        return new JSONObject().put("", type).put(ENTRIES, entryArray).put(SCOPES, scopeArray)
                .put(RULES, ruleArray).put(FLAGS, flagArray).put(CONDITIONS, Condition.toJsonArray(conditions));
    }

    @Override
    public List<Condition> getConditions() {
        // The top-level conditions exactly as parsed, not a copy.
        return conditions;
    }

    @Override
    public List<String> getKeys() {
        // Copied from a HashSet, so the order is unspecified and callers may change the list
        // freely.
        return new ArrayList<>(names);
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * @return the visual rules of the config, whose images are fetched before it is applied
     */
    @Override
    public List<VisualRule> getVisualRules() {
        // Rules are collected as a side effect of the walk: each filter override records the rule
        // and returns true.
        final List<VisualRule> rules = new ArrayList<>();
        new CompositeVisitor(new AcceptAllFilter() {
            @Override
            public boolean matches(NamedValue namedValue) {
                rules.add(namedValue.getRule());
                return true;
            }

            @Override
            public boolean matches(VariantItem item) {
                // Only items that are ItemRecord carry a visual rule; other VariantItem kinds add
                // nothing.
                if (item instanceof ItemRecord) {
                    rules.add(((ItemRecord) item).getItem());
                }
                return true;
            }
        }).accept(this);
        // A new list from a full walk on every call, so the cost grows with the size of the
        // config.
        return rules;
    }

    /**
     * These two getters return the parsed lists themselves, not copies.
     */
    List<FlagDefinition> getFlagDefinitions() {
        return flagDefinitions;
    }

    List<NamedValue> getNamedValues() {
        return namedValues;
    }

    List<ConfigEntry> getEntries() {
        return entries;
    }

    ConfigEntry getEntry(Long id) {
        // A linear scan of the indexed entries, in which the first entry with a matching id wins;
        // getEntry(7L) unboxes 7 and compares it to each entry's long id.
        for (ConfigEntry entry : entries) {
            // Comparing the long with the Long unboxes id, so the null check keeps a null id from
            // throwing NullPointerException; a null id matches nothing and returns null.
            if (id != null && entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    List<ConfigElement> getElements() {
        return elements;
    }

    @Override
    public boolean accept(EventPredicate predicate) {
        // Here this has the static type ConfigRegistry, which selects the predicate's matches
        // overload for the registry.
        return predicate.matches(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // Children are the parsed entries, then the scopes, then the named values; flag
        // definitions and top-level conditions are not among them, and the list is wrapped
        // unmodifiable.
        List<ConfigNode> children = new ArrayList<ConfigNode>(configEntries);
        children.addAll(scopes);
        children.addAll(namedValues);
        return Collections.unmodifiableList(children);
    }
}
