/*
 * An event record that copies start, end and duration from its builder once, at construction, and
 * writes them under three fixed JSON keys when the base record serializes.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Records the timing of an upload: the server's time and the first and last sequence numbers sent. */
class TimingQuery extends EventRecord {
    private final long startTime;
    private final long endTime;
    private final long duration;

    /**
     * The three longs are read through TimingBuilder's static getters; later changes to the
     * builder don't reach this record.
     */
    protected TimingQuery(TimingBuilder<?> builder) {
        super(builder);
        startTime = TimingBuilder.getStartTime(builder);
        endTime = TimingBuilder.getEndTime(builder);
        duration = TimingBuilder.getDuration(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("timingStart", startTime);
        json.put("timingEnd", endTime);
        json.put("timingDuration", duration);
    }
}
