package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Records a metric: a name and its values. */
class AttributeQuery extends EventRecord {
    private final String name;
    private final Map<String, Object> attributes;

    static AttributeBuilder<?> create() {
        return new ExtendableBuilderC(EventType.METRIC);
    }

    protected AttributeQuery(AttributeBuilder<?> builder) {
        super(builder);
        name = AttributeBuilder.getName(builder);
        attributes = AttributeBuilder.getAttributes(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("name", name);
        json.put("attributes", attributes == null ? null : JsonUtil.toJson(attributes));
    }
}
