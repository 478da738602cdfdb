/*
 * An event built from a MetricBuilder. The constructor captures the name and the attributes, and
 * writeTo adds both to the event's JSON, converting the attributes through JsonUtil.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Records a metric: a name and its values. */
class MetricEvent extends EventRecord {
    private final String name;
    private final Map<String, Object> attributes;

    static MetricBuilder<?> create() {
        return new MetricBuilderImpl(EventType.METRIC);
    }

    protected MetricEvent(MetricBuilder<?> builder) {
        super(builder);
        name = MetricBuilder.getName(builder);
        attributes = MetricBuilder.getAttributes(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("name", name);
        // A null map stays null, and org.json's put with a null value removes the key, so the
        // event then has no attributes field at all.
        json.put("attributes", attributes == null ? null : JsonUtil.toJson(attributes));
    }
}
