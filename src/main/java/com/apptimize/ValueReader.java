/*
 * Contract between an owner and a key-value store: the store reads getKey, feeds stored data to
 * apply, and at save time consults shouldClear and getValue.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * A value that its owner keeps in an {@link AttributeStore} under a key.
 */
interface ValueReader<T> {
    String getKey();

    /** Takes the stored value; null when nothing is stored. */
    void apply(T value) throws JSONException;

    /** Whether the stored value is to be removed at the next save. */
    boolean shouldClear();

    /** The value to store; null removes it. */
    T getValue() throws JSONException;
}
