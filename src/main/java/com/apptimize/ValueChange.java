/*
 * Base of rule actions: each keeps the JSON it was read from, and getDescription renders that JSON
 * as text, giving "null" when none was passed.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * One action of a visual rule, read from its JSON.
 */
public abstract class ValueChange {
    public static int debugFlag;

    protected final JSONObject json;

    protected ValueChange(JSONObject json) {
        this.json = json;
    }

    /** The key that is published when the change is applied to a view. */
    public abstract String getKey();

    public String getDescription() {
        return String.valueOf(json);
    }
}
