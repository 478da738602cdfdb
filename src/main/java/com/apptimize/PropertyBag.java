/*
 * Holds an unmodifiable map of property names to values, built from a JSON object or copied from a
 * map. It converts back into JSON objects and arrays. countMatchingProperties checks every stored
 * property against another bag, falling back to a ValueLookup for keys that bag lacks. Two bags
 * are equal when their maps are equal.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable set of named property values, convertible to and from JSON.
 */
public class PropertyBag implements Serializable {

    /**
     * Null keys are skipped. Each value is unwrapped via JsonUtil, and the whole map passes
     * through ReflectionCache.decodeField before being frozen.
     */
    public PropertyBag(JSONObject object) throws JSONException {
        Map<String, Object> localProperties = new HashMap<>();

        for (Iterator i = object.keys(); i.hasNext();) {
            String key = (String) i.next();
            if (key != null) {
                Object value = object.get(key);
                localProperties.put(key, JsonUtil.unwrap(value));
            }
        }

        ReflectionCache.decodeField(localProperties);
        properties = Collections.unmodifiableMap(localProperties);
    }

    public PropertyBag(Map<String, Object> properties) {
        // Copies the incoming map first, so later changes to the caller's map do not show through.
        this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
    }

    public JSONObject toJson() {
        return new JSONObject(properties);
    }

    /**
     * Returns `-1` if any of our properties differs from the other bag's value (or from the
     * looked-up value where the other bag lacks the key). Otherwise, returns the number of
     * properties matched.
     */
    public int countMatchingProperties(PropertyBag other, ValueLookup valueLookup) {
        int result = 0;
        // Example: this bag is {a:1, b:2} and other is {a:1}. If the lookup gives b=2, the result
        // is 2; if it gives b=3, the loop returns -1 at b. An empty bag returns 0.
        for (String k : properties.keySet()) {
            Object actualValue = other.properties.containsKey(k)
                    ? other.properties.get(k)
                    : valueLookup.lookup(k);

            boolean valueMatches = JsonUtil.valuesEqual(properties.get(k), actualValue);
            if (!valueMatches) {
                return -1;
            }
            result++;
        }
        return result;
    }

    private final Map<String, Object> properties;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertyBag)) {
            return false;
        }
        PropertyBag other = (PropertyBag) o;
        return properties.equals(other.properties);
    }

    public static List<PropertyBag> fromJsonArray(JSONArray array) throws JSONException {
        List<PropertyBag> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object; otherwise getJSONObject throws JSONException and
            // no list is returned.
            result.add(new PropertyBag(array.getJSONObject(i)));
        }
        return result;
    }

    public static JSONArray toJsonArray(List<PropertyBag> bags) {
        JSONArray array = new JSONArray();
        for (PropertyBag bag : bags) {
            array.put(bag.toJson());
        }
        return array;
    }
}
