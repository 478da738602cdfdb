/*
 * Keyed, read-only access for conditions: get fetches a value and contains reports whether a key
 * is present.
 */
package com.apptimize;

/**
 * Named values that the rule operators of a {@link Condition} test for.
 */
public interface Lookup {
    Object get(String key);

    boolean contains(String key);
}
