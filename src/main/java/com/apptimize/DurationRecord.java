/*
 * Builds an event record that also carries a start and an end time taken from its builder, and
 * writes both as JSON numbers.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Records a range of time, such as the gap when the clock went back. */
class DurationRecord extends EventRecord {
    private final long start;
    private final long end;

    protected DurationRecord(DurationBuilder<?> builder) {
        super(builder);
        // Both are primitive longs copied once here, so later changes to the builder don't reach
        // this record.
        start = DurationBuilder.getStart(builder);
        end = DurationBuilder.getEnd(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("start", start);
        json.put("end", end);
    }
}
