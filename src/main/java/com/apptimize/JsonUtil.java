/*
 * Converts between JSON values and plain Java ones. toMap and unwrap walk objects and arrays
 * recursively into maps and lists, toJson wraps a map, and valuesEqual compares values, matching
 * numbers by value.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between JSON and plain maps, lists and values.
 */
class JsonUtil {
    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Nested objects and arrays are converted as well, so the result holds no JSON types.
            map.put(key, unwrap(json.get(key)));
        }
        return map;
    }

    static JSONObject toJson(Map<?, ?> map) {
        return new JSONObject(map);
    }

    /** A JSON value as a plain value: objects as maps, arrays as lists, JSON null as null. */
    static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is mapped to null here; other
        // scalars pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /** Equal values, with numbers of different types compared by value. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Example: Integer 3 and Double 3.0 count as equal here, although equals would say
            // they differ.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        // Two nulls are equal; a null and a non-null value are not.
        return a == null ? b == null : a.equals(b);
    }
}
