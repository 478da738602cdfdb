/*
 * A variant item that pairs a name with a value of any type, built directly or from JSON and
 * written back to JSON together with its kind.
 */
package com.apptimize;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named value that a variant or a winner sets, e.g. the value of a dynamic variable.
 */
public class ConfigValue extends VariantItem {
    static final String NAME = "name";
    static final String VALUE_KEY = "value";

    private final String name;
    private final Object value;

    ConfigValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A missing name field gives a null name, and a missing value field gives a null value.
     */
    ConfigValue(JSONObject json) {
        this(json.optString(NAME, null), json.opt(VALUE_KEY));
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Applying records only the name in the given set; the value plays no part here.
     */
    @Override
    public void apply(Set<String> names) {
        names.add(name);
    }

    int getKind() {
        return VALUE;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null value leaves the value key out of the result, because org.json's put removes the
        // key when given null.
        return new JSONObject().put(KIND, getKind()).put(NAME, name).put(VALUE_KEY, value);
    }
}
