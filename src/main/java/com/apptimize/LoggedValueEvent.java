/*
 * An EventRecord of type LOGGED_VALUE that keeps the builder's value from construction and writes
 * it as one field of the event JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LoggedValueEvent extends EventRecord {

    public static EventBuilder<?> newBuilder() {
        return new PageBuilderImpl(EventType.LOGGED_VALUE);
    }

    private final String value;

    protected LoggedValueEvent(EventBuilder<?> builder) {
        super(builder);
        value = builder.value;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
