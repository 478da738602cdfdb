/*
 * Event record built from a FilterBuilder: it takes the builder's count, id set and timing records
 * and writes them out as JSON fields.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Records a set of ids and their timing records. */
class FilterRecord extends EventRecord {
    private final int count;
    private final Set<Long> ids;
    private final List<TimingRecord> records;

    static FilterBuilder<?> create() {
        return new FilterBuilderImpl(EventType.FILTER);
    }

    protected FilterRecord(FilterBuilder<?> builder) {
        super(builder);
        count = FilterBuilder.getCount(builder);
        ids = FilterBuilder.getIds(builder);
        records = FilterBuilder.getRecords(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        // The count is always written, but ids and records only when present, so a reader must
        // treat those two keys as optional.
        json.put("count", count);
        if (ids != null) {
            json.put("ids", new JSONArray(ids));
        }
        if (records != null) {
            JSONArray array = new JSONArray();
            // Each timing record adds its own JSON object to the array, in list order.
            for (TimingRecord record : records) {
                array.put(record.toJson());
            }
            json.put("records", array);
        }
    }
}
