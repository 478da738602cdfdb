/*
 * Base for where a condition's compared value comes from. Subclasses resolve a value from an
 * Environment and serialize themselves to JSON; by default strings are not compared as versions,
 * and a missing value triggers nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a {@link Condition} takes the value it compares from.
 */
abstract class ValueSource {
    /**
     * Typed as Object, so a subclass may use a name that isn't a string.
     */
    protected final Object name;

    ValueSource(Object name) {
        this.name = name;
    }

    /**
     * @return the value in the given environment, or null when there is none
     */
    public abstract Object resolve(Environment environment);

    /**
     * @return whether string values are compared as version numbers
     */
    public boolean comparesAsVersion(Environment environment) {
        return false;
    }

    /** Called when {@link #resolve} finds no value. */
    public void onValueMissing() {
    }

    public abstract void writeTo(JSONObject json) throws JSONException;
}
