/*
 * Event record that takes its count from the builder at construction and writes it under "count"
 * in the event's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Records that more events were pending than are kept, and how many. */
class SizeLimitRecord extends EventRecord {
    private final int count;

    protected SizeLimitRecord(SizedBuilder<?> builder) {
        super(builder);
        count = SizedBuilder.countOf(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("count", count);
    }
}
