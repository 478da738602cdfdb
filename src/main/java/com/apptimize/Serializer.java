/*
 * Turns stored text back into a typed value; malformed JSON surfaces as JSONException.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Reads a value that {@link AttributeStore} stored as text.
 */
interface Serializer<T> {
    T deserialize(String text) throws JSONException;
}
