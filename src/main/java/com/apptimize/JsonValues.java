/*
 * Parses a single JSON value of any kind from text: object, array, string, number, boolean or
 * null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses one JSON value.
 */
class JsonValues {
    static Object parse(String json) throws JSONException {
        return new JSONTokener(json).nextValue();
    }
}
