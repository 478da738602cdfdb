package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Records a set of ids and their timing records. */
class FilterQuery extends EventRecord {
    private final int count;
    private final Set<Long> ids;
    private final List<TimingRecord> tags;

    static FilterBuilder<?> create() {
        return new FilterBuilderImpl(EventType.FILTER);
    }

    protected FilterQuery(FilterBuilder<?> builder) {
        super(builder);
        count = FilterBuilder.getCount(builder);
        ids = FilterBuilder.getIds(builder);
        tags = FilterBuilder.getTags(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("count", count);
        if (ids != null) {
            json.put("ids", new JSONArray(ids));
        }
        if (tags != null) {
            JSONArray records = new JSONArray();
            for (TimingRecord record : tags) {
                records.put(record.toJson());
            }
            json.put("records", records);
        }
    }
}
